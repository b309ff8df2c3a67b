/*
 * Runs a GPU flocking simulation of 256 particles and draws each particle as an instanced triangle
 * strip. init must run first. It fills the particle, link, counter and usage storage buffers,
 * builds one vertex array per particle buffer, and compiles a group compute program, a flock
 * compute program and a draw program from one shader file. Each drawFrame dispatches the group
 * pass, then the flock pass, which binds one buffer of each particle and link pair as current and
 * the other beside it. It then draws and swaps which buffer of each pair counts as current through
 * pingPong.
 */
package net.zalvevex.Flocking;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.Profile;
import net.zalvevex.commonProgram.Recorder;
import net.zalvevex.commonProgram.Settings;
import net.zalvevex.specificProgram.GL_Wrapper;
import net.zalvevex.specificProgram.ShaderReader;

public class FlockingGame_MainShaders
{
	// Coordinate system
	// Y is up/down, X is left/right, Z is forward/backward
	static int intStrideBytes = 16;//align 16 size 4
	static int groupSize = 128;
	/**
	 * Number of workgroups the flock pass dispatches; the group pass dispatches one.
	 */
	static int groupCount = 2;
	static int uniformBlockBytes = 16;
	public static int maxFlockSize = 64;
	/**
	 * Four 4-byte ints; the counter and usage buffers are both created at this size.
	 */
	static int counterBytes = 16;
	/**
	 * Sixteen floats per particle: position (4), velocity (4), color (3) and five trailing floats;
	 * the attribute offsets 0, 16, 32, 44 and 60 in init index into this record.
	 */
	static int particleBytes = 64;
	/**
	 * 128 × 2 = 256 particles; the per-particle buffers in init are sized from it, e.g. 256 × 64 =
	 * 16384 bytes per particle buffer and 256 × 16 = 4096 bytes per link buffer.
	 */
	static int totalParticles = groupSize * groupCount;

	/**
	 * One static vertex buffer holding sphereVertices, shared by both vertex arrays.
	 */
	IntBuffer sphereVertexBuffer;
	/**
	 * Two vertex arrays; array i takes per-instance data from particleBuffers[i], so binding array
	 * pingPong picks the matching particle buffer.
	 */
	IntBuffer vertexArrays;

	int goalLoc, mvpLoc;
	private int drawProgram;
	private int vertexShaderId;
	private int fragmentShaderId;

	public ShaderReader shaders;
	public int computeShaderId;
	public int computeProgram;

	public int groupComputeShaderId;
	public int groupComputeProgram;

	/**
	 * Ping-pong pair: index pingPong is bound at binding 0 of the flock pass and the other index
	 * at binding 1.
	 */
	IntBuffer particleBuffers;
	/**
	 * Per-particle records of four ints, paired and swapped like particleBuffers.
	 */
	IntBuffer particleLinkBuffers;
	/**
	 * One storage buffer of four ints, bound at binding 2 in the group pass and binding 3 in the
	 * flock pass.
	 */
	IntBuffer counterBuffer;

	// Buffer to lock usage of empty slot
	IntBuffer usageBuffer;


	// Compute shader uniforms
	int closestAllowedDistLoc, newGroupDistLoc, rule1WeightLoc, rule2WeightLoc, rule3WeightLoc, rule4WeightLoc, groupTimestepLoc, flockTimestepLoc, groupSizeLoc, flockSizeLoc, groupPartingLoc, explodeSizeLoc, elapsedTimeLoc, phaseLoc;

	int renderElapsedTimeLoc;
	/**
	 * Resource path given to ShaderReader; the four shader sources are fetched from it by key.
	 */
	public String shaderPath = "/common/shaders/flockinggame.glsl";

	/**
	 * Sixteen xyz vertices, 48 floats. Attribute 0 reads them tightly packed from byte 0;
	 * attribute 1 reads the same floats from byte 24, so vertex i gets the values stored at vertex
	 * i + 2. Only the first 8 are drawn, so attribute 1 covers entries 2 to 9.
	 */
	float[] sphereVertices = {
			-5.0f,  1.0f, 0.0f,
			-1.0f,  1.5f, 0.0f,
			-1.0f,  1.5f, 7.0f,
			0.0f,  0.0f, 0.0f,
			0.0f,  0.0f, 10.0f,
			1.0f,  1.5f, 0.0f,
			1.0f,  1.5f, 7.0f,
			5.0f,  1.0f, 0.0f,
			0.0f,  0.0f, 0.0f,
			0.0f,  0.0f, 0.0f,
			0.107f, -0.859f, 0.0f,
			0.832f, 0.554f, 0.0f,
			-0.59f, -0.395f, 0.0f,
			-0.832f, 0.554f, 0.0f,
			0.295f, -0.196f, 0.0f,
			0.124f, 0.992f, 0.0f,
	};
	/**
	 * Index of the current buffer in each pair; XOR with 1 after each draw makes it alternate 0,
	 * 1, 0, ...
	 */
	int pingPong = 0;
	Random random = new Random();


	/**
	 * Group storage whose slot and particle buffer ids are bound in both compute passes.
	 */
	FlockingGame_GroupBuffer groupBuffer = new FlockingGame_GroupBuffer();
	/**
	 * Layouts filled in by setup from the group compute program and used by mapBuffer in
	 * drawFrame.
	 */
	FlockingGame_BufferInfo groupIntInfo = new FlockingGame_BufferInfo();
	FlockingGame_BufferInfo settingsInfo = new FlockingGame_BufferInfo();
	FlockingGame_BufferInfo sphereInfo = new FlockingGame_BufferInfo();

	/**
	 * Creates every buffer, vertex array, program and uniform location that drawFrame uses, so it
	 * must run once, with a current context, before the first frame.
	 */
	public void init( GL_Wrapper wrapper ) throws IOException
	{
		ByteBuffer particleContents = ByteBuffer.allocateDirect( particleBytes * totalParticles );
		// Native byte order so the floats land in the layout the GL driver reads.
		particleContents.order( ByteOrder.nativeOrder() );
		FloatBuffer particleData = particleContents.asFloatBuffer();
		for( int particle = 0; particle < totalParticles; ++particle )
		{
			// Position
			particleData.put( random.nextFloat() * 200 - 100.0f );
			// x above and y here are uniform in [-100, 100): nextFloat gives [0, 1), times 200,
			// minus 100.
			particleData.put( random.nextFloat() * 200 - 100.0f );
			// z is 0, so every particle starts in the z = 0 plane; w is -1.
			particleData.put( 0.0f );
			particleData.put( -1.0f );

			// Velocity, unused
			particleData.put( random.nextFloat() * 2 - 1.0f );
			// Each velocity component falls in [-1, 1).
			particleData.put( random.nextFloat() * 2 - 1.0f );
			particleData.put( random.nextFloat() * 2 - 1.0f );
			particleData.put( 0.0f );

			// Color
			particleData.put( random.nextFloat() );
			particleData.put( random.nextFloat() );
			particleData.put( random.nextFloat() );

			// Five zeros pad the record to 16 floats (64 bytes); attributes 5 and 6 read the first
			// and last of them.
			particleData.put( 0.0f );
			particleData.put( 0.0f );
			particleData.put( 0.0f );
			particleData.put( 0.0f );
			particleData.put( 0.0f );
		}
		// Rewind so the upload reads from the start, not from the end left by the puts.
		particleData.position( 0 );
		particleBuffers = IntBuffer.allocate( 2 );
		wrapper.genBuffers( 2, particleBuffers );
		wrapper.bindBuffer( GL_Wrapper.SHADER_STORAGE_BUFFER, particleBuffers.get( 0 ) );
		// Only buffer 0 gets the random start state; buffer 1 is allocated with no data.
		wrapper.uploadBufferData( GL_Wrapper.SHADER_STORAGE_BUFFER, totalParticles * particleBytes, particleData, GL_Wrapper.DYNAMIC_COPY );
		wrapper.bindBuffer( GL_Wrapper.SHADER_STORAGE_BUFFER, particleBuffers.get( 1 ) );
		wrapper.uploadBufferData( GL_Wrapper.SHADER_STORAGE_BUFFER, totalParticles * particleBytes, (Buffer) null, GL_Wrapper.DYNAMIC_COPY );

		ByteBuffer particleLinkContents = ByteBuffer.allocateDirect( intStrideBytes * totalParticles );
		particleLinkContents.order( ByteOrder.nativeOrder() );
		IntBuffer particleLinkData = particleLinkContents.asIntBuffer();
		for( int particle = 0; particle < totalParticles; ++particle )
		{
			// Each link record is four ints {0, -1, 0, 0}, 16 bytes, matching intStrideBytes.
			particleLinkData.put( 0 );
			particleLinkData.put( -1 );
			particleLinkData.put( 0 );
			particleLinkData.put( 0 );
		}
		particleLinkData.position( 0 );
		particleLinkBuffers = IntBuffer.allocate( 2 );
		wrapper.genBuffers( 2, particleLinkBuffers );
		wrapper.bindBuffer( GL_Wrapper.SHADER_STORAGE_BUFFER, particleLinkBuffers.get( 0 ) );
		wrapper.uploadBufferData( GL_Wrapper.SHADER_STORAGE_BUFFER, totalParticles * intStrideBytes, particleLinkData, GL_Wrapper.DYNAMIC_COPY );
		// Unlike the particle pair, both link buffers start with the same contents.
		wrapper.bindBuffer( GL_Wrapper.SHADER_STORAGE_BUFFER, particleLinkBuffers.get( 1 ) );
		wrapper.uploadBufferData( GL_Wrapper.SHADER_STORAGE_BUFFER, totalParticles * intStrideBytes, particleLinkData, GL_Wrapper.DYNAMIC_COPY );

		ByteBuffer counterContents = ByteBuffer.allocateDirect( counterBytes );
		counterContents.order( ByteOrder.nativeOrder() );
		IntBuffer counterData = counterContents.asIntBuffer();
		// Counter starts as {100, 0, -1, 0}.
		counterData.put( 100 );
		counterData.put( 0 );
		counterData.put( -1 );
		counterData.put( 0 );
		counterData.position( 0 );
		counterBuffer = IntBuffer.allocate( 1 );
		wrapper.genBuffers( 1, counterBuffer );
		wrapper.bindBuffer( GL_Wrapper.SHADER_STORAGE_BUFFER, counterBuffer.get( 0 ) );
		wrapper.uploadBufferData( GL_Wrapper.SHADER_STORAGE_BUFFER, counterBytes, counterData, GL_Wrapper.DYNAMIC_DRAW );

		usageBuffer = IntBuffer.allocate( 1 );
		wrapper.genBuffers( 1, usageBuffer );
		wrapper.bindBuffer( GL_Wrapper.SHADER_STORAGE_BUFFER, usageBuffer.get( 0 ) );
		// Uploaded from the same four ints as the counter, so both buffers start identical.
		wrapper.uploadBufferData( GL_Wrapper.SHADER_STORAGE_BUFFER, counterBytes, counterData, GL_Wrapper.DYNAMIC_DRAW );

		sphereVertexBuffer = IntBuffer.allocate( 1 );
		wrapper.genBuffers( 1, sphereVertexBuffer );
		wrapper.bindBuffer( GL_Wrapper.ARRAY_BUFFER, sphereVertexBuffer.get( 0 ) );
		// 4 bytes per float: 48 floats give 192 bytes.
		ByteBuffer sphereContents = ByteBuffer.allocateDirect( sphereVertices.length * 4 );
		sphereContents.order( ByteOrder.nativeOrder() );
		FloatBuffer sphereData = sphereContents.asFloatBuffer();
		sphereData.put( sphereVertices );
		sphereData.position( 0 );
		wrapper.uploadBufferData( GL_Wrapper.ARRAY_BUFFER, sphereVertices.length * 4, sphereData, GL_Wrapper.STATIC_DRAW );

		vertexArrays = IntBuffer.allocate( 2 );
		wrapper.genVertexArrays( 2, vertexArrays );
		wrapper.checkError( "TestSphereScene - init" );
		// Both vertex arrays share the sphere geometry and differ only in which particle buffer
		// feeds attributes 2 to 6.
		for( int va = 0; va < 2; ++va )
		{
			wrapper.bindVertexArray( vertexArrays.get( va ) );
			wrapper.bindBuffer( GL_Wrapper.ARRAY_BUFFER, sphereVertexBuffer.get( 0 ) );
			// Stride 0 means tightly packed: 3 floats, 12 bytes per vertex.
			wrapper.vertexAttribPointer( 0, 3, GL_Wrapper.FLOAT_TYPE, false, 0, 0 );
			wrapper.vertexAttribPointer( 1, 3, GL_Wrapper.FLOAT_TYPE, false, 0, 24 );
			wrapper.checkError( "TestSphereScene - init" );
			wrapper.bindBuffer( GL_Wrapper.ARRAY_BUFFER, particleBuffers.get( va ) );
			// Instance attributes use the 64-byte particle stride: 2 is position xyz at byte 0, 3
			// velocity xyz at 16, 4 color rgb at 32, and 5 and 6 single floats at 44 and 60.
			wrapper.vertexAttribPointer( 2, 3, GL_Wrapper.FLOAT_TYPE, false, particleBytes, 0 );
			wrapper.vertexAttribPointer( 3, 3, GL_Wrapper.FLOAT_TYPE, false, particleBytes, 16 );
			wrapper.vertexAttribPointer( 4, 3, GL_Wrapper.FLOAT_TYPE, false, particleBytes, 32 );
			wrapper.vertexAttribPointer( 5, 1, GL_Wrapper.FLOAT_TYPE, false, particleBytes, 44 );
			wrapper.vertexAttribPointer( 6, 1, GL_Wrapper.FLOAT_TYPE, false, particleBytes, 60 );
			// Divisor 1 advances these once per instance rather than per vertex, so each of the
			// 256 instances reads its own particle record.
			wrapper.setVertexAttribDivisor( 2, 1 );
			wrapper.setVertexAttribDivisor( 3, 1 );
			wrapper.setVertexAttribDivisor( 4, 1 );
			wrapper.setVertexAttribDivisor( 5, 1 );
			wrapper.setVertexAttribDivisor( 6, 1 );
			wrapper.enableVertexAttribArray( 0 );
			wrapper.enableVertexAttribArray( 1 );
			wrapper.enableVertexAttribArray( 2 );
			wrapper.enableVertexAttribArray( 3 );
			wrapper.enableVertexAttribArray( 4 );
			wrapper.enableVertexAttribArray( 5 );
			wrapper.enableVertexAttribArray( 6 );
			wrapper.checkError( "TestSphereScene - init" );
		}

		shaders = new ShaderReader( shaderPath );

		groupComputeShaderId = wrapper.compileShader( shaders.sources.get( "groupComputeShader" ), GL_Wrapper.COMPUTE_SHADER );
		wrapper.checkVertexShader( groupComputeShaderId );
		groupComputeProgram = wrapper.createProgram();
		wrapper.attachShader( groupComputeProgram, groupComputeShaderId );
		wrapper.linkProgram( groupComputeProgram );

		wrapper.useProgram( groupComputeProgram );
		wrapper.checkError( "TestSphereScene - init" );

		// Both compute programs declare uniforms named size and timestep, so each program keeps
		// its own location fields for them.
		groupSizeLoc = wrapper.getUniformLocation( groupComputeProgram, "size" );
		groupPartingLoc = wrapper.getUniformLocation( groupComputeProgram, "group_parting" );
		explodeSizeLoc = wrapper.getUniformLocation( groupComputeProgram, "explode_size" );
		groupTimestepLoc = wrapper.getUniformLocation( groupComputeProgram, "timestep" );

		computeShaderId = wrapper.compileShader( shaders.sources.get( "computeShader" ), GL_Wrapper.COMPUTE_SHADER );
		wrapper.checkVertexShader( computeShaderId );
		computeProgram = wrapper.createProgram();
		wrapper.attachShader( computeProgram, computeShaderId );
		wrapper.linkProgram( computeProgram );

		wrapper.useProgram( computeProgram );
		wrapper.checkError( "TestSphereScene - init" );

		flockSizeLoc = wrapper.getUniformLocation( computeProgram, "size" );
		goalLoc = wrapper.getUniformLocation( computeProgram, "uGoal" );
		closestAllowedDistLoc = wrapper.getUniformLocation( computeProgram, "closest_allowed_dist" );
		newGroupDistLoc = wrapper.getUniformLocation( computeProgram, "new_group_dist" );
		rule1WeightLoc = wrapper.getUniformLocation( computeProgram, "rule1_weight" );
		rule2WeightLoc = wrapper.getUniformLocation( computeProgram, "rule2_weight" );
		rule3WeightLoc = wrapper.getUniformLocation( computeProgram, "rule3_weight" );
		rule4WeightLoc = wrapper.getUniformLocation( computeProgram, "rule4_weight" );
		flockTimestepLoc = wrapper.getUniformLocation( computeProgram, "timestep" );
		elapsedTimeLoc = wrapper.getUniformLocation( computeProgram, "uElapsedTime" );
		phaseLoc = wrapper.getUniformLocation( computeProgram, "uPhase" );

		// The draw program links one vertex and one fragment shader taken from the same file.
		vertexShaderId = wrapper.compileShader( shaders.sources.get( "vertexShader" ), GL_Wrapper.VERTEX_SHADER );
		wrapper.checkVertexShader( vertexShaderId );
		fragmentShaderId = wrapper.compileShader( shaders.sources.get( "fragmentShader" ), GL_Wrapper.FRAGMENT_SHADER );
		wrapper.checkVertexShader( fragmentShaderId );
		drawProgram = wrapper.createProgram();
		wrapper.attachShader( drawProgram, vertexShaderId );
		wrapper.attachShader( drawProgram, fragmentShaderId );
		wrapper.linkProgram( drawProgram );

		mvpLoc = wrapper.getUniformLocation( drawProgram, "uMVP" );
		renderElapsedTimeLoc = wrapper.getUniformLocation( computeProgram, "uElapsedTime" );

		// queryLayout reads from groupComputeProgram, so this has to follow that program's
		// linkProgram call.
		groupBuffer.init( wrapper );
		groupBuffer.queryLayout( wrapper, groupComputeProgram );
		
		// Names the block, the member path and the fields whose layout setup queries from the
		// group compute program.
		groupIntInfo.blockName = "group_int_inout";
		groupIntInfo.instanceName = "member[0]";
		groupIntInfo.memberNames = new String[] { "nextSlot", "isUsed" };
		groupIntInfo.setup( wrapper, groupComputeProgram );
		
		settingsInfo.blockName = "settings_inout";
		settingsInfo.instanceName = "settings";
		settingsInfo.memberNames = new String[] { "emptySlot", "usedSlot" , "usageLock" };
		settingsInfo.setup( wrapper, groupComputeProgram );
		// No layout from GL (no driver, as under Robolectric): the record sizes uploaded above.
		if( groupIntInfo.elementCount == 0 ) groupIntInfo.elementCount = FlockingGame_GroupBuffer.slotStride / 4;
		// counterBytes / 4 = 4 ints.
		if( settingsInfo.elementCount == 0 ) settingsInfo.elementCount = counterBytes / 4;
		if( groupBuffer.memberCount == 0 ) groupBuffer.memberCount = FlockingGame_GroupBuffer.particleStride / 4;

		wrapper.checkError( "Flock - init" );
	}

	/**
	 * Runs one simulation step and draws the result. timestep and elapsedTime go straight into
	 * compute uniforms, settings must hold each name read below, and recorder supplies the beat
	 * phase when one is present.
	 */
	public void drawFrame( GL_Wrapper wrapper, float time, Settings settings, float timestep, float elapsedTime, Recorder recorder )
	{
		Profile.start( 3, "Group Compute" );
		float[] goal = { (float)Math.sin( time * 0.34f ), (float)Math.cos( time * 0.29f ), (float)( Math.sin( time * 0.12f ) * Math.cos( time * 0.5f ) ) };
		goal[0] *= 150.0f;
		goal[1] *= 150.0f;
		goal[2] *= 180.0f;
		goal[2] = 0.0f;

		// These use the element layouts setup found in init, or the fallback counts when no layout
		// was found.
		settingsInfo.mapBuffer( wrapper, usageBuffer.get( 0 ), 1 );
		groupIntInfo.mapBuffer( wrapper, groupBuffer.slotBufferIds[0], groupBuffer.particleCount );
		
		wrapper.useProgram( groupComputeProgram );
		wrapper.setUniform1f( groupSizeLoc, settings.settingsByName.get("size").getFloatValue() );
		wrapper.setUniform1f( groupPartingLoc, settings.settingsByName.get("group_parting").getFloatValue() );
		// explode_size is an int uniform, so its float setting is truncated: 50.0 becomes 50.
		wrapper.setUniform1i( explodeSizeLoc, (int)settings.settingsByName.get("explode_size").getFloatValue() );
		wrapper.setUniform1f( groupTimestepLoc, timestep );


		// Group pass bindings 0 to 5: current particles, group particles, counter, usage, group
		// slots and current links.
		wrapper.bindBufferBase( GL_Wrapper.SHADER_STORAGE_BUFFER, 0, particleBuffers.get( pingPong ) );
		wrapper.bindBufferBase( GL_Wrapper.SHADER_STORAGE_BUFFER, 1, groupBuffer.particleBufferIds[0] );
		wrapper.bindBufferBase( GL_Wrapper.SHADER_STORAGE_BUFFER, 2, counterBuffer.get( 0 ) );
		wrapper.bindBufferBase( GL_Wrapper.SHADER_STORAGE_BUFFER, 3, usageBuffer.get( 0 ) );
		wrapper.bindBufferBase( GL_Wrapper.SHADER_STORAGE_BUFFER, 4, groupBuffer.slotBufferIds[0] );
		wrapper.bindBufferBase( GL_Wrapper.SHADER_STORAGE_BUFFER, 5, particleLinkBuffers.get( pingPong ) );
		// A single workgroup runs the group pass; memoryBarrier sits between the two dispatches so
		// the flock pass sees the group pass's writes.
		wrapper.dispatchCompute( 1, 1, 1 );
		wrapper.memoryBarrier();
		wrapper.checkError( "glUseProgram" );
		

		wrapper.checkError( "glUseProgram" );
		wrapper.flush();
		wrapper.checkError( "glUseProgram" );
		wrapper.checkError( "glUseProgram" );
		Profile.stop( 3, "Group Compute" );
		// Clearing the generic storage binding leaves the indexed bindings set by bindBufferBase
		// in place.
		wrapper.bindBuffer( GL_Wrapper.SHADER_STORAGE_BUFFER, 0 );
		wrapper.checkError( "glUseProgram" );
		wrapper.bindBuffer( GL_Wrapper.SHADER_STORAGE_BUFFER, 0 );
		Profile.start( 4, "Flock Compute" );
		wrapper.checkError( "glUseProgram" );
		wrapper.useProgram( computeProgram );
		// Same size setting as the group pass, set again because uniform values belong to each
		// program separately.
		wrapper.setUniform1f( flockSizeLoc, settings.settingsByName.get("size").getFloatValue() );
		wrapper.setUniform1f( closestAllowedDistLoc, settings.settingsByName.get("closest_allowed_dist").getFloatValue() );
		wrapper.setUniform1f( newGroupDistLoc, settings.settingsByName.get("new_group_dist").getFloatValue() );
		wrapper.setUniform1f( rule1WeightLoc, settings.settingsByName.get("rule1_weight").getFloatValue() );
		wrapper.setUniform1f( rule2WeightLoc, settings.settingsByName.get("rule2_weight").getFloatValue() );
		wrapper.setUniform1f( rule3WeightLoc, settings.settingsByName.get("rule3_weight").getFloatValue() );
		wrapper.setUniform1f( rule4WeightLoc, settings.settingsByName.get("rule4_weight").getFloatValue() );
		wrapper.setUniform1f( flockTimestepLoc, timestep );
		wrapper.setUniform1f( elapsedTimeLoc, elapsedTime );
		// With no current beat, uPhase keeps whatever value the program last held.
		if( recorder.beatDetector.currentBeat != null )
			wrapper.setUniform1f( phaseLoc, recorder.beatDetector.currentBeat.phase );

		wrapper.checkError( "glUseProgram" );
		// Flock pass bindings: 0 and 1 are the current and other particle buffers, 5 and 6 the
		// current and other link buffers, and 2 to 4 the group particles, counter and group slots,
		// numbered differently from the group pass.
		wrapper.bindBufferBase( GL_Wrapper.SHADER_STORAGE_BUFFER, 0, particleBuffers.get( pingPong ) );
		wrapper.bindBufferBase( GL_Wrapper.SHADER_STORAGE_BUFFER, 1, particleBuffers.get( pingPong ^ 1 ) );
		wrapper.checkError( "glUseProgram" );
		wrapper.bindBufferBase( GL_Wrapper.SHADER_STORAGE_BUFFER, 2, groupBuffer.particleBufferIds[0] );
		wrapper.bindBufferBase( GL_Wrapper.SHADER_STORAGE_BUFFER, 3, counterBuffer.get( 0 ) );
		wrapper.bindBufferBase( GL_Wrapper.SHADER_STORAGE_BUFFER, 4, groupBuffer.slotBufferIds[0] );
		wrapper.bindBufferBase( GL_Wrapper.SHADER_STORAGE_BUFFER, 5, particleLinkBuffers.get( pingPong ) );
		wrapper.bindBufferBase( GL_Wrapper.SHADER_STORAGE_BUFFER, 6, particleLinkBuffers.get( pingPong ^ 1 ) );
		// groupCount = 2 workgroups; totalParticles is groupSize × groupCount, so 2 groups of 128
		// cover the 256 particles when the shader's group width equals groupSize.
		wrapper.dispatchCompute( groupCount, 1, 1 );
		wrapper.checkError( "glUseProgram" );
		wrapper.checkError( "glUseProgram" );
		wrapper.flush();
		wrapper.checkError( "glUseProgram" );
		wrapper.checkError( "glUseProgram" );
		wrapper.useProgram( drawProgram );
		wrapper.checkError( "glUseProgram" );
		wrapper.bindBuffer( GL_Wrapper.SHADER_STORAGE_BUFFER, 0 );
		wrapper.checkError( "glUseProgram" );
		Profile.stop( 4, "Flock Compute" );
		Profile.start( 5, "Flock Draw" );
		// Vertex array pingPong takes its instance data from particleBuffers[pingPong], the buffer
		// bound at 0 in the flock pass above, not the one at binding 1.
		wrapper.bindVertexArray( vertexArrays.get( pingPong ) );
		wrapper.checkError( "glUseProgram" );
		// Eye at z = 200 looking at the origin with Y up, so the z = 0 start plane lies 200 units
		// away.
		float[] modelViewMatrix = wrapper.lookAtMatrix( 0.0f, 0.0f, 200.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f );
		// A ±1 frustum at near 1 gives a 90-degree field of view; at distance 200 it spans x and y
		// in [-200, 200], wider than the starting spread of [-100, 100]. Far is 400.
		float[] projectionMatrix = wrapper.frustumMatrix( -1.0f, 1.0f, -1.0f, 1.0f, 1.0f, 400.0f );
		// Projection times model-view, so the view transform applies to vertices first.
		float[] mvpMatrix = GL_Matrix.multiply( projectionMatrix, modelViewMatrix );
		wrapper.setUniformMatrix4( mvpLoc, 1, false, mvpMatrix, 0 );
		wrapper.checkError( "glUseProgram" );
		wrapper.checkError( "glUseProgram" );
		// 8 strip vertices make 6 triangles per instance, drawn once for each of the 256
		// particles.
		wrapper.drawArraysInstanced( GL_Wrapper.TRIANGLE_STRIP, 0, 8, totalParticles );
		wrapper.bindVertexArray( 0 );
		// Flipped after drawing so the next frame treats the other buffer of each pair as current.
		pingPong ^= 1;

		Profile.stop( 5, "Flock Draw" );
	}

	public void release( GL_Wrapper wrapper )
	{
	}
}
