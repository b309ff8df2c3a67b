/*
 * Gives OpenGL ES 3.0 and 3.1 calls shorter instance-method names and holds GL enum values as
 * static fields. The instance keeps no state of its own. Most methods pass their arguments
 * unchanged to the static GLES30 or GLES31 calls. A few combine several steps: building a shader,
 * filling a vertex buffer, binding a float attribute, and copying a shader storage buffer back
 * into a FloatBuffer through map and unmap. checkGlError and checkFramebufferStatus throw
 * RuntimeException, the shader and program checks only print, and frustum and lookAt return new
 * 16-float column-major matrices. Every call acts on the GL context current on the calling thread.
 */
package net.zalvevex.specificProgram;

import android.opengl.GLES30;
import android.opengl.GLES31;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Every method needs the GL context to be current on the calling thread, because each call reaches
 * GL through the static GLES entry points and not through the instance.
 */
public class GL_Wrapper extends GLES30 {
    
    
        /**
         * nameOffset is ignored and the whole array is turned into a String in the platform
         * charset; trailing terminator bytes are stripped before the name is passed to GL.
         */
        public  int getProgramResourceIndex( int program, int programInterface, byte[] name, int nameOffset ) 
        {
            String s = new String(name).replaceAll("\0+$", "");
            System.out.println( s );
            // The name is printed, then looked up. GL returns GL_INVALID_INDEX when no active
            // resource of that interface has this name.
            return GLES31.glGetProgramResourceIndex( program, programInterface,  s);
        }
        
        public  int getUniformLocation( int program, String name)
        {
            // Returns -1 when the name is not an active uniform of the program, for example when
            // the compiler removed it as unused.
            return  GLES30.glGetUniformLocation(program, name );
        }
        
        public  int compileShader( String source, int type)
        {
            // Creates, sources and compiles, then returns the handle without reading compile
            // status. checkShaderCompiled reports the outcome. A handle of 0 means glCreateShader
            // failed.
            int shader = GLES30.glCreateShader(type);
                GLES30.glShaderSource(shader, source);
                GLES30.glCompileShader(shader);
                return shader;
        }
        
        public  int createVertexBuffer( FloatBuffer data )
        {
            int[] ids = new int[1];
             // Generates one buffer name and binds it. The buffer stays bound to GL_ARRAY_BUFFER
             // after the method returns, so later vertexAttribPointer calls refer to it until
             // something else is bound.
             GLES30.glGenBuffers(1, ids, 0);
	        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, ids[0]);
            // The byte size comes from limit(), not remaining(). A FloatBuffer with limit 12
            // uploads 4 * 12 = 48 bytes.
            GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, FLOAT_BYTES * data.limit() , data, GLES30.GL_STATIC_DRAW);   
            return ids[0];
        }
        
        
	  /**
	   * Binds the storage buffer, maps its first width*height*4 bytes, copies them into a new
	   * direct buffer, unmaps, unbinds, and returns the copy viewed as floats in native byte
	   * order. Each step runs through the passed gl instance, not this.
	   */
	  public FloatBuffer getFloatBuffer( GL_Wrapper gl, int clData,int width, int height)
	    {
	    // Each check throws with the label "GetFloatBuffer". A failure at any step skips the unmap
	    // and unbind calls that come after it.
	    gl.checkGlError("GetFloatBuffer");
	        gl.bindBuffer(SHADER_STORAGE_BUFFER, clData);
	        gl.checkGlError("GetFloatBuffer");
		    // The range is counted in bytes, four per float. For width 64 and height 2 it maps 512
		    // bytes, which becomes 128 floats. The access bits are the value of TRUE_VALUE.
		    ByteBuffer ddd = (ByteBuffer) gl.mapBufferRange(  SHADER_STORAGE_BUFFER,   0,  width*height*4,    TRUE_VALUE);
		    gl.checkGlError("GetFloatBuffer");
	        // Copied before unmapping, since the mapped memory is not readable afterwards.
	        ddd = (ByteBuffer) ByteBuffer.allocateDirect(width*height*4).put(ddd).flip();
	        gl.unmapBuffer(SHADER_STORAGE_BUFFER);
	        gl.checkGlError("GetFloatBuffer");
		    // Binding 0 to the storage target leaves no buffer bound there for later calls.
		    gl.bindBuffer(SHADER_STORAGE_BUFFER, 0);
            gl.checkGlError("GetFloatBuffer");
            // flip sets the limit to the 512 bytes copied and the position to 0. The order must be
            // set before asFloatBuffer, because the float view takes the byte order at the moment
            // it is created.
            ddd.order(ByteOrder.nativeOrder());
            return ddd.asFloatBuffer();
	    }
	    
	    public void reset()
		{
		   
		}

        public  void lineWidth( float width )
        {
            GLES30.glLineWidth( width );
        }
        
        public  void clearColor( float red, float green, float blue, float alpha )
        {
            GLES30.glClearColor( red, green, blue, alpha );
        }

        public  void unmapBuffer( int target )
        {
            GLES30.glUnmapBuffer( target );
        }
        
        public  void uniform1f(   int location, float value )
        {
            GLES30.glUniform1f(   location,  value );
        }

        public  void attachShader( int program, int shader )
        {
            GLES30.glAttachShader(program, shader );
        }

        public  void drawArrays( int mode, int first, int count )
        {
            GLES30.glDrawArrays(mode, first, count );
        }

        public  void drawElements(int mode, int count, int type, int offset )
        {
            // In this overload, offset is a byte offset into the buffer currently bound to
            // GL_ELEMENT_ARRAY_BUFFER, not into a client array.
            GLES30.glDrawElements(mode, count, type, offset );
        }

        public  void texStorage2D(int target, int levels, int internalFormat, int width, int height)
        {
            // Storage made this way is immutable, so the texture's size and format cannot be
            // changed later with texImage2D. Only sub-image updates are allowed.
            GLES30.glTexStorage2D(target,levels,internalFormat,width,height);
        }

        public  void texStorage3D(int target, int levels, int internalFormat, int width, int height,int depth)
        {
            GLES30.glTexStorage3D(target,levels,internalFormat,width,height,depth);
        }

        public  void copyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y, int width, int height)
        {
            // Copies pixels from the currently bound read framebuffer into part of the texture
            // bound to target.
            GLES30.glCopyTexSubImage2D(target,level,xoffset,yoffset,x,y,width,height);
        }

        public  void copyTexSubImage3D(int target, int level, int xoffset, int yoffset, int zoffset, int x, int y, int width, int height)
        {
            GLES30.glCopyTexSubImage3D(target, level, xoffset, yoffset, zoffset, x, y, width, height);
        }

        public  void texSubImage3D(int target, int level, int xoffset, int yoffset, int zoffset, int width, int height, int depth, int format, int type, Buffer pixels)
        {
            GLES30.glTexSubImage3D(target, level, xoffset, yoffset, zoffset, width, height, depth, format, type, pixels);
        }

        public  void texImage2D(int target, int level, int internal_format, int x, int y, int border, int image_format, int image_type, Buffer data)
        {
            // The parameters named x and y fill the width and height positions of glTexImage2D.
            GLES30.glTexImage2D(target, level, internal_format, x, y, border, image_format, image_type, data);
        }

        public  void texImage3D(int target, int level, int internalFormat, int width, int height, int depth, int border, int format, int type, Buffer pixels)
        {
            GLES30.glTexImage3D(target, level, internalFormat, width, height, depth, border, format, type, pixels);
        }

        public  void getProgramResourceiv(int program, int programInterface, int index, int propCount, int[] props, int propsOffset, int bufSize, int[] length, int lengthOffset, int[] params, int paramsOffset)
        {
            // Reads the properties listed in props for one resource. For example,
            // MEMBER_OFFSET_PROPERTY gives a member's byte offset. Values are written into params
            // from paramsOffset, and the number written goes into length[lengthOffset].
            GLES31.glGetProgramResourceiv(program, programInterface, index, propCount, props, propsOffset, bufSize, length, lengthOffset, params, paramsOffset);
        }

        public  void vertexAttribPointer( int index, int size, int type, boolean normalized, int stride, int offset )
        {
            // offset is a byte offset into whichever buffer is bound to GL_ARRAY_BUFFER at the
            // moment of this call. GL records that buffer together with the attribute.
            GLES30.glVertexAttribPointer(index, size, type, normalized, stride, offset);
        }

        public  void bindImageTexture( int unit, int texture, int level, boolean layered, int layer, int access, int format )
        {
            // Binds a texture level to an image unit for image load and store in shaders. This is
            // a GLES 3.1 call, so it is reached through GLES31.
            GLES31.glBindImageTexture(unit, texture, level, layered, layer, access, format);
        }
        
        public  void bindAttribLocation( int program, int index, String name )
        {
            GLES30.glBindAttribLocation(program, index, name );
        }

        public  void programBinary( int program, int binaryFormat, Buffer binary, int length)
        {
            GLES30.glProgramBinary(program, binaryFormat, binary, length);
        }

        public  void uniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset)
        {
            // count is the number of matrices, so value needs at least offset + 16 * count floats.
            GLES30.glUniformMatrix4fv(location, count, transpose, value, offset);
        }

        public  void uniform3fv(  int location, int count, float[] value, int offset)
        {
            // count is the number of vectors, so three matrices read 9 floats starting at offset.
            GLES30.glUniform3fv(location, count, value, offset);
        }

        public  void getProgramiv( int program, int pname, int[] params, int offset)
        {
            GLES30.glGetProgramiv(program, pname, params, offset);
        }

        public  void getProgramBinary( int program, int bufSize, int[] length, int lengthOffset, int[] binaryFormat, int binaryFormatOffset, Buffer binary)
        {
            GLES30.glGetProgramBinary(program, bufSize, length, lengthOffset, binaryFormat, binaryFormatOffset, binary);
        }

        public  void genBuffers(int n, IntBuffer buffers  )
        {
            // Fills the IntBuffer from its current position with n new buffer names.
            GLES30.glGenBuffers(n,  buffers  );
        }

        public  void drawBuffers(  int n, int[] bufs, int offset)
        {
            GLES30.glDrawBuffers(n,bufs,offset);
        }

        /**
         * Reads and clears one GL error flag. GL may hold several flags, and each call reports
         * only the one it returns.
         */
        public  void checkGlError(  String label)
        {
            int 	error = GLES30.glGetError();
            if (error != GLES30.GL_NO_ERROR)
            {
                // The label and the code are joined with no separator. Label "Draw" and error 1282
                // print "GL error: Draw1282", and the exception message reads "Draw: glError
                // 1282".
                System.err.println("GL error: " + label+String.format("%d", error));
                throw new RuntimeException(label + ": glError " + error);
            }
        }
        
         public  void clearColor(  float[] color)
        {
            // The array must hold at least four elements, read in the order red, green, blue,
            // alpha. A shorter array throws ArrayIndexOutOfBoundsException.
            GLES30.glClearColor(color[0],color[1],color[2],color[3]);
        }
        
        /**
         * Builds a perspective matrix in column-major order: m[8] and m[9] are the third column's
         * x and y, and m[14] is the fourth column's z. Entries not set stay 0, including m[15].
         */
        public final  float[] frustum(float left, float right, float bottom, float top, float zNear, float zFar)
	{    
		float[] m = new float[16];
		
		// These checks do not reject zFar equal to zNear. Float division then makes m[10] and
		// m[14] infinite instead of throwing.
		if(zNear<=0||zFar<0)
			throw new RuntimeException("GL_INVALID_VALUE: zNear and zFar must be positive, and zNear>0");
		
		if(left==right||top==bottom)
			throw new RuntimeException("GL_INVALID_VALUE: top,bottom and left,right must not be equal");
		
		// With left -1, right 1, bottom -1, top 1, zNear 1 and zFar 3, the entries come out as
		// m[0] = 1, m[5] = 1, m[10] = -2, m[8] = 0, m[9] = 0 and m[14] = -3.
		m[0] = 2*zNear/(right-left);
		m[5] = 2*zNear/(top-bottom);
		m[10]= -1*(zFar+zNear)/(zFar-zNear);
		
		m[8] = (right+left)/(right-left);
		m[9] = (top+bottom)/(top-bottom);
		
		m[14] =  -2*zNear*zFar/(zFar-zNear);
		// The -1 in row 3 of column 2, together with m[15] = 0, copies -z into w, which gives the
		// perspective divide.
		m[11] = -1;
		
		return m;
	}
	
	public  float[] lookAt(float eyex, float eyey, float eyez, float lookx, float looky, float lookz, float upx, float upy, float upz) 
	{
		float[] m = new float[16];
		// setLookAtM writes a column-major view matrix from offset 0 into a new array, so each
		// call returns its own array.
		Matrix.setLookAtM(m, 0, eyex, eyey, eyez, lookx, looky, lookz, upx, upy, upz);
		return m;
	}

        public  int getAttribLocation( int program, String name)
        {
            // Returns -1 when the name is not an active attribute of the linked program.
            return  GLES30.glGetAttribLocation( program,  name  );
        }

        public  void flush()
        {
            // glFlush only sends queued commands and returns at once. finish() blocks until they
            // have completed.
            GLES30.glFlush();
        }

        public  void linkProgram(  int program)
        {
            GLES30.glLinkProgram(program);
        }

        public  void detachShader(  int program, int shader)
        {
            GLES30.glDetachShader(program, shader);
        }

        /**
         * Binds the whole buffer to the indexed binding point. It also binds the buffer to the
         * generic target, which later bindBuffer calls on that target replace.
         */
        public  void bindBufferBase( int target, int index, int buffer)
        {
            GLES30.glBindBufferBase(target, index, buffer);
        }

        public  void viewport(int x, int y, int width, int height)
        {
            GLES30.glViewport(x, y, width, height);
        }

        public  void vertexAttribIPointer( int index, int size, int type, int stride, int offset)
        {
            // The attribute is read as integers, with no conversion to float. The shader input
            // must then be an integer type.
            GLES30.glVertexAttribIPointer(index, size, type, stride, offset);
        }

        // textureTarget is accepted to match framebufferTexture2D but is not passed on
        public  void framebufferTextureLayer(int target, int attachment, int textureTarget, int texture, int level, int layer)
        {
            GLES30.glFramebufferTextureLayer(target, attachment, texture, level, layer);
        }

        public  void bufferData(int target, int size, Buffer data, int usage)
        {
            // size is in bytes, not elements.
            GLES30.glBufferData(target, size, data, usage);
        }

        public  void uniform2fv(int location, int count, float[] value, int offset)
        {
            GLES30.glUniform2fv(location, count, value, offset);
        }

        public  void getUniformiv(  int program, int location, int[] params, int offset)
        {
            GLES30.glGetUniformiv(program, location, params, offset);
        }

        public  void genVertexArrays(  int n, IntBuffer arrays  )
        {
            // Fills the IntBuffer from its current position with n vertex array names.
            GLES30.glGenVertexArrays(n,  arrays  );
        }

        public  void genBuffers(  int n, int[] buffers, int offset)
        {
            GLES30.glGenBuffers(n,  buffers, offset  );
        }

        public  int createProgram()
        {
            // Returns 0 if the program object could not be created.
            return GLES30.glCreateProgram();
        }

        public  Buffer mapBufferRange(int target, int offset, int length, int access)
        {
            // The returned buffer is valid only until unmapBuffer is called on the same target.
            // getFloatBuffer casts it to ByteBuffer.
            return GLES30.glMapBufferRange(target, offset, length, access );
        }

        public  void clear( int mask)
        {
            GLES30.glClear(mask);
        }

        public  void blendFunc(int sfactor, int dfactor)
        {
            GLES30.glBlendFunc(sfactor,dfactor);
        }

        public  void texParameteri(  int target, int pname, int param)
        {
            GLES30.glTexParameteri(target, pname, param);
        }

        public  void framebufferTexture2D(int target, int attachment, int textarget, int texture, int level)
        {
            GLES30.glFramebufferTexture2D(target, attachment, textarget, texture, level);
        }

        public  void uniform4fv(  int location, int count, float[] value, int offset)
        {
            GLES30.glUniform4fv(location, count, value, offset);
        }
        
         public  void uniform1iv(  int location, int count, int[] value, int offset)
        {
            GLES30.glUniform1iv(location, count, value, offset);
        }
        
        public  void genTextures(int n, IntBuffer textures  )
        {
            GLES30.glGenTextures(n, textures  );
        }

        public  void genFramebuffers(  int n, int[] framebuffers, int offset)
        {
            GLES30.glGenFramebuffers(n,  framebuffers, offset  );
        }

        public  void finish( )
        {
            // Blocks the calling thread until every earlier GL command has finished.
            GLES30.glFinish();
        }

        public  void useProgram(  int program)
        {
            GLES30.glUseProgram(program);
        }

        public  void bindFramebuffer(int target, int framebuffer)
        {
            GLES30.glBindFramebuffer( target, framebuffer);
        }

        public  void dispatchCompute(int groupsX, int groupsY, int groupsZ)
        {
            // A program containing a compute shader must be in use. Its writes to storage buffers
            // become visible to mapping and drawing only after memoryBarrier().
            GLES31.glDispatchCompute(groupsX, groupsY, groupsZ);
        }

        public  void drawArraysInstanced( int mode, int first, int count, int instanceCount)
        {
            // Draws count vertices instanceCount times. Attributes set with vertexAttribDivisor
            // advance once per instance instead of once per vertex.
            GLES30.glDrawArraysInstanced(mode, first, count, instanceCount);
        }

        // enables the attribute and points it at float data in the given array buffer
        public  void bindFloatAttribute(  int buffer, int index, int size, int stride, int offset)
        {
            GLES30.glEnableVertexAttribArray(index);
            // glVertexAttribPointer records whichever buffer is bound to GL_ARRAY_BUFFER at call
            // time, so the bind must come first. The buffer stays bound afterwards.
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, buffer );
            GLES30.glVertexAttribPointer(index, size, GLES30.GL_FLOAT, false, stride, offset);
        }

        public  void uniform1fv(  int location, int count, float[] value, int offset)
        {
            GLES30.glUniform1fv(location, count, value, offset);
        }
        
         public  void genTextures(  int n, int[] textures, int offset)
        {
            GLES30.glGenTextures(n,  textures, offset  );
        }

        public  void checkFramebufferStatus( )
        {
          
            // Checks whichever framebuffer is currently bound to GL_FRAMEBUFFER, so
            // bindFramebuffer must come first.
            int status = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER);

            // Each known incomplete status prints its own name. Any other value prints its number
            // under UNKNOWN.
            if (status != GLES30.GL_FRAMEBUFFER_COMPLETE) {
                if (status == GLES30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT) {
                    System.err.println(String.format("Check framebuffer errror - GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT"));
                } else if (status == GLES30.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS) {
                    System.err.println(String.format("Check framebuffer errror - GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS"));
                } else if (status == GLES30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT) {
                    System.err.println(String.format("Check framebuffer errror - GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT"));
                } else if (status == GLES30.GL_FRAMEBUFFER_UNSUPPORTED) {
                    System.err.println(String.format("Check framebuffer errror - GL_FRAMEBUFFER_UNSUPPORTED"));
                } else {
                    System.err.println(String.format("Check framebuffer errror - UNKNOWN %d ", status));
                }
                 // The exception message is the same for every status. Only the stderr output
                 // tells them apart.
                 throw new RuntimeException(": glError ");
            }
        }

        public  void enableVertexAttribArray( int index )
        {
            GLES30.glEnableVertexAttribArray(index);
        }

        public  void bindTexture(  int target, int texture)
        {
            // Binds to the unit last chosen with activeTexture.
            GLES30.glBindTexture(target,texture);
        }

        public  void renderbufferStorage(  int target, int internalFormat, int width, int height)
        {
            GLES30.glRenderbufferStorage(target,internalFormat,width,height);
        }
        
        public  void genVertexArrays(  int n,  int[] arrays, int offset  )
        {
            GLES30.glGenVertexArrays(n,arrays,offset);
        }
        
        
        
        public  void deleteProgram(  int program )
        {
            GLES30.glDeleteProgram(program);
        }

        public  void uniform1i(  int location, int value )
        {
            GLES30.glUniform1i(location, value);
        }

        public  void framebufferRenderbuffer(  int target, int attachment, int renderbufferTarget, int renderbuffer )
        {
            GLES30.glFramebufferRenderbuffer(target,attachment,renderbufferTarget,renderbuffer);
        }

        public  void genRenderbuffers( int n, int renderbuffers[], int offset)
        {
            GLES30.glGenRenderbuffers( n, renderbuffers, offset);
        }

        public  void deleteShader( int shader )
        {
            GLES30.glDeleteShader(shader);
        }

        public  void bindBuffer(int target, int buffer)
        {
            GLES30.glBindBuffer(target, buffer);
        }

        public  void deleteTextures(int n, int[] textures, int offset )
        {
            GLES30.glDeleteTextures(n, textures, offset);
        }

        public  void enable( int cap)
        {
            GLES30.glEnable(cap);
        }

        public  void vertexAttribDivisor( int index, int divisor)
        {
            GLES30.glVertexAttribDivisor(index, divisor);
        }

        public  void deleteFramebuffers(int n, int[] framebuffers, int offset)
        {
            GLES30.glDeleteFramebuffers( n, framebuffers, offset);
        }

        public  void disable( int cap )
        {
            GLES30.glDisable(cap);
        }

        public  void bindRenderbuffer(int target, int renderbuffer)
        {
            GLES30.glBindRenderbuffer(target,renderbuffer);
        }

        public  void deleteRenderbuffers(int n, int[] renderbuffers, int offset)
        {
            GLES30.glDeleteRenderbuffers(n,renderbuffers,offset);
        }

        public  void bindVertexArray( int array)
        {
            GLES30.glBindVertexArray(array);
        }

        public  void getIntegerv( int pname, int[] params, int offset)
        {
            GLES30.glGetIntegerv( pname, params, offset);
        }

        public  void activeTexture(int texture)
        {
            // Takes GL_TEXTURE0 plus the unit number, for example TEXTURE2 for unit 2, not the
            // bare number.
            GLES30.glActiveTexture(texture);
        }

        public  void deleteVertexArrays(int n, int[] arrays, int offset)
        {
            GLES30.glDeleteVertexArrays(n,arrays,offset);
        }
	   
	//determine if a vertex shader compiled well or not
	public  void checkShaderCompiled( int vshader )
	{
		// make some buffers for status, and get and print info about the status of the vertex shader
			int[] status =new int[1];
			// Any shader handle can be checked here, although the messages below always say vertex
			// shader.
			GLES30.glGetShaderiv(vshader, GLES30.GL_COMPILE_STATUS, status, 0);
			
			// A nonzero status means compiled. On failure the log is printed, but nothing is
			// thrown or returned, so callers cannot detect the failure.
			if(status[0]!=0)
			{
				System.out.println("Horray! vertex shader compiled");
			}
			else
			{
				int log_len[] = new int [1];
				GLES30.glGetShaderiv(vshader, GLES30.GL_INFO_LOG_LENGTH, log_len, 0);
				// The info log holds the compiler's messages for this shader.
				String info = GLES30.glGetShaderInfoLog(vshader); //one of several options for retrieving shader info
						
				System.err.println("Error compiling the vertex shader: " + new String(info));
			}
		
		//end of code for status checking
	
	}	
	
	
		//determine if a program linked well or not
		public  boolean checkProgramLinked( int program )
		{
			// make some buffers for status, and get and print info about the link status of the program
					int[] status =new int[1];
					// Reads the link status, so this applies after linkProgram, although the
					// messages say compiled.
					GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0);
					
					if(status[0]!=0)
					{
						System.out.println("Horray! program shader compiled");
						// true only when the link status is nonzero. Every failure prints the info
						// log and falls through to return false.
						return true;
					}
					else
					{
						int log_len[] = new int [1];
						GLES30.glGetProgramiv(program, GLES30.GL_INFO_LOG_LENGTH, log_len, 0);
						byte [] info = new byte[log_len[0]];
						String program_info_log = GLES30.glGetProgramInfoLog(program); //one of several options for retrieving shader info
					
						System.out.println("Error compiling the program shader: " + program_info_log);
					}
				
			//end of code for status checking
		
		return false;
		}

        public  void disableVertexAttribArray( int index)
        {
            GLES30.glDisableVertexAttribArray( index);
        }

        public  void deleteBuffer( int buffer)
        {
            // Wraps the single name in a one-element array for glDeleteBuffers.
            GLES30.glDeleteBuffers( 1, new int[] {buffer}, 0);
        }

	
	 /**
	  * These fields are public static but not final, so any class can reassign one, and every
	  * later use sees the new value.
	  */
	 static public int  FORMAT_RGBA8 = GLES31.GL_RGBA8; 
     static public int  FORMAT_RGBA32F = GLES31.GL_RGBA32F;
     static public int  COMPUTE_SHADER = GLES31.GL_COMPUTE_SHADER ;
     /**
      * Some values here are written as literal numbers instead of GLES31 constants.
      */
     static public int  TOP_LEVEL_ARRAY_STRIDE = 37645 ;
	
     static public int  RESOURCE_OFFSET = 37628 ; 
    	
     static public int  BUFFER_VARIABLE = 37605 ;
    	
     static public int  BUFFER_BINDING = 37634  ;
	
     static public int  SHADER_STORAGE_BLOCK = 37606 ;	 
     static public int  BUFFER_DATA_SIZE = 37635 ;	
     static public int  READ_WRITE = GLES31.GL_READ_WRITE ;
     static public int  SHADER_STORAGE_BUFFER = GLES31.GL_SHADER_STORAGE_BUFFER ;
     
     /**
      * Bytes per float. createVertexBuffer uses it to convert a float count into a byte size.
      */
     static public int FLOAT_BYTES = 4;
	
     static public int READ_ONLY =  GLES31.GL_READ_ONLY ;		
     static public int WRITE_ONLY = GLES31.GL_WRITE_ONLY;
 	
     static public int	STENCIL_BUFFER_BIT = 	GLES31.GL_STENCIL_BUFFER_BIT;
     static public int	COLOR_BUFFER_BIT = GLES31.GL_COLOR_BUFFER_BIT;
     static public int	DEPTH_BUFFER_BIT = GLES31.GL_DEPTH_BUFFER_BIT;
	
     static public int	DYNAMIC_COPY = GLES31.GL_DYNAMIC_COPY;		
     static public int	DYNAMIC_DRAW = GLES31.GL_DYNAMIC_DRAW; 		
     static public int	ARRAY_BUFFER = GLES31.GL_ARRAY_BUFFER ;
     static public int	STATIC_DRAW = GLES31.GL_STATIC_DRAW ;
     static public int	FLOAT_TYPE = GLES31.GL_FLOAT ;
	
     static public int	INT_TYPE = GLES31.GL_INT ;
     static public int	DEPTH_TEST = GLES31.GL_DEPTH_TEST;
	
     static public int	TRIANGLE_STRIP = GLES31.GL_TRIANGLE_STRIP;
     static public int  VERTEX_SHADER = GLES31.GL_VERTEX_SHADER ;
     static public int  FRAGMENT_SHADER =  GLES31.GL_FRAGMENT_SHADER ;
     /**
      * getFloatBuffer passes this value as the access bits for mapBufferRange.
      */
     static public int  TRUE_VALUE = 1;
     static public int  FORMAT_RGB16F = 34843;
     static public int  FORMAT_RGB = GLES31.GL_RGB;
     static public int	BLEND = 	GLES31.GL_BLEND;
     static public int TEXTURE_CUBE_MAP = GLES31.GL_TEXTURE_CUBE_MAP;
     static public int	LINEAR_FILTER = GLES31.GL_LINEAR;
     static public int	CLAMP_TO_EDGE = GLES31.GL_CLAMP_TO_EDGE;
     /**
      * Holds the same value as TEXTURE0, declared further down.
      */
     static public int	TEXTURE_UNIT_0 = GLES31.GL_TEXTURE0;
     static public int	TRIANGLES = GLES31.GL_TRIANGLES ;
    
     static public int TEXTURE_MAG_FILTER = GLES31.GL_TEXTURE_MAG_FILTER ;
     static public int TEXTURE_MIN_FILTER = GLES31.GL_TEXTURE_MIN_FILTER ;
     static public int TEXTURE_WRAP_S = GLES31.GL_TEXTURE_WRAP_S ;
     static public int TEXTURE_WRAP_T = GLES31.GL_TEXTURE_WRAP_T ;
     
     // Names callers use for the members above; the gl-prefixed GLES20/30 calls and GL_ constants
     // come from GLES30 (GLES31's constructor is not public, so its members are listed here).
        public  void checkError( String label ) { checkGlError(label); }
        public  void setUniform1f( int location, float value ) { uniform1f(location, value); }
        public  void setUniform1i( int location, int value ) { uniform1i(location, value); }
        public  void setUniform1fv( int location, int count, float[] value, int offset ) { uniform1fv(location, count, value, offset); }
        public  void setUniform2fv( int location, int count, float[] value, int offset ) { uniform2fv(location, count, value, offset); }
        public  void setUniform3fv( int location, int count, float[] value, int offset ) { uniform3fv(location, count, value, offset); }
        public  void setUniform4fv( int location, int count, float[] value, int offset ) { uniform4fv(location, count, value, offset); }
        public  void setUniformMatrix4( int location, int count, boolean transpose, float[] value, int offset ) { uniformMatrix4fv(location, count, transpose, value, offset); }
        public  void setUniformMatrix4fv( int location, int count, boolean transpose, float[] value, int offset ) { uniformMatrix4fv(location, count, transpose, value, offset); }
        /**
         * setUniformMatrix4, setUniformMatrix4fv and uploadUniformMatrix4 all reach the same
         * glUniformMatrix4fv call.
         */
        public  void uploadUniformMatrix4( int location, int count, boolean transpose, float[] value, int offset ) { uniformMatrix4fv(location, count, transpose, value, offset); }
        public  void setTexParameteri( int target, int pname, int param ) { texParameteri(target, pname, param); }
        public  void setVertexAttribDivisor( int index, int divisor ) { vertexAttribDivisor(index, divisor); }
        public  void vertexAttribIntPointer( int index, int size, int type, int stride, int offset ) { vertexAttribIPointer(index, size, type, stride, offset); }
        public  void setViewport( int x, int y, int width, int height ) { viewport(x, y, width, height); }
        public  void setBlendFunc( int sfactor, int dfactor ) { blendFunc(sfactor, dfactor); }
        public  void setLineWidth( float width ) { lineWidth(width); }
        public  void setClearColor( float red, float green, float blue, float alpha ) { clearColor(red, green, blue, alpha); }
        public  void setClearColorArray( float[] color ) { clearColor(color); }
        public  void genTexturesInto( int n, int[] textures, int offset ) { genTextures(n, textures, offset); }
        public  void genBuffersInto( int n, int[] buffers, int offset ) { genBuffers(n, buffers, offset); }
        public  void genVertexArraysInto( int n, int[] arrays, int offset ) { genVertexArrays(n, arrays, offset); }
        public  void uploadBufferData( int target, int size, Buffer data, int usage ) { bufferData(target, size, data, usage); }
        public  int createFloatBuffer( FloatBuffer data ) { return createVertexBuffer(data); }
        public  void bindVertexAttribute( int buffer, int index, int size, int stride, int offset ) { bindFloatAttribute(buffer, index, size, stride, offset); }
        /**
         * count and stride are passed as width and height, so the mapped size is count * stride *
         * 4 bytes. For 100 entries with stride 12, that is 4800 bytes, or 1200 floats.
         */
        public  FloatBuffer mapFloatBuffer( GL_Wrapper gl, int buffer, int count, int stride ) { return getFloatBuffer(gl, buffer, count, stride); }
        public  float[] frustumMatrix( float left, float right, float bottom, float top, float zNear, float zFar ) { return frustum(left, right, bottom, top, zNear, zFar); }
        public  float[] lookAtMatrix( float eyex, float eyey, float eyez, float lookx, float looky, float lookz, float upx, float upy, float upz ) { return lookAt(eyex, eyey, eyez, lookx, looky, lookz, upx, upy, upz); }
        /**
         * Unlike createShader, this path also compiles the shader.
         */
        public  int loadShader( String source, int type ) { return compileShader(source, type); }
        /**
         * Both names only print the compile result and return nothing.
         */
        public  void checkVertexShader( int shader ) { checkShaderCompiled(shader); }
        public  void checkShader( int shader ) { checkShaderCompiled(shader); }
        /**
         * Despite its name, this returns the link status from checkProgramLinked.
         */
        public  boolean isProgramCompiled( int program ) { return checkProgramLinked(program); }

        // Creates the shader and sets its source; compileShader(int) then compiles it.
        public  int createShader( String source, int type )
        {
            int shader = GLES30.glCreateShader(type);
            GLES30.glShaderSource(shader, source);
            return shader;
        }

        /**
         * Overloads compileShader(String, int) and returns nothing. Compile status is read
         * afterwards with checkShaderCompiled.
         */
        public  void compileShader( int shader )
        {
            GLES30.glCompileShader(shader);
        }

        // Makes compute shader writes to storage buffers visible to later shaders, to vertex
        // attributes read from those buffers and to mapping.
        public  void memoryBarrier()
        {
            GLES31.glMemoryBarrier(GLES31.GL_SHADER_STORAGE_BARRIER_BIT | GLES31.GL_VERTEX_ATTRIB_ARRAY_BARRIER_BIT | GLES31.GL_BUFFER_UPDATE_BARRIER_BIT);
        }

     static public int	TEXTURE_2D = GLES31.GL_TEXTURE_2D;
     static public int	TEXTURE_3D = GLES31.GL_TEXTURE_3D;
     static public int	TEXTURE_WRAP_R = GLES31.GL_TEXTURE_WRAP_R;
     static public int	TEXTURE0 = GLES31.GL_TEXTURE0;
     static public int	TEXTURE1 = GLES31.GL_TEXTURE1;
     static public int	TEXTURE2 = GLES31.GL_TEXTURE2;
     static public int	LINEAR = GLES31.GL_LINEAR;
     static public int	NEAREST = GLES31.GL_NEAREST;
     static public int	REPEAT = GLES31.GL_REPEAT;
     static public int	RGBA = GLES31.GL_RGBA;
     static public int	RGBA8 = GLES31.GL_RGBA8;
     static public int	UNSIGNED_BYTE = GLES31.GL_UNSIGNED_BYTE;
     static public int	UNSIGNED_INT = GLES31.GL_UNSIGNED_INT;
     static public int	FLOAT = GLES31.GL_FLOAT;
     static public int	FRAMEBUFFER = GLES31.GL_FRAMEBUFFER;
     static public int	RENDERBUFFER = GLES31.GL_RENDERBUFFER;
     static public int	COLOR_ATTACHMENT0 = GLES31.GL_COLOR_ATTACHMENT0;
     static public int	DEPTH_ATTACHMENT = GLES31.GL_DEPTH_ATTACHMENT;
     static public int	DEPTH_COMPONENT16 = GLES31.GL_DEPTH_COMPONENT16;
     static public int	ZERO = GLES31.GL_ZERO;
     static public int	ONE = GLES31.GL_ONE;
     static public int	SRC_ALPHA = GLES31.GL_SRC_ALPHA;
     static public int	ONE_MINUS_SRC_ALPHA = GLES31.GL_ONE_MINUS_SRC_ALPHA;
     /**
      * Same value as BLEND.
      */
     static public int	BLEND_CAP = GLES31.GL_BLEND;
     static public int	DEPTH_TEST_CAP = GLES31.GL_DEPTH_TEST;
     static public int	CULL_FACE = GLES31.GL_CULL_FACE;
     /**
      * Same value as TRIANGLE_STRIP.
      */
     static public int	quadDrawMode = GLES31.GL_TRIANGLE_STRIP;
     static public int	ELEMENT_ARRAY_BUFFER = GLES31.GL_ELEMENT_ARRAY_BUFFER;
     static public int	STATIC_USAGE = GLES31.GL_STATIC_DRAW;
     static public int	BUFFER_USAGE = GLES31.GL_STATIC_DRAW;
     static public int	DYNAMIC_USAGE = GLES31.GL_DYNAMIC_DRAW;
     static public int	GL_SHADER_STORAGE_BUFFER = GLES31.GL_SHADER_STORAGE_BUFFER;
     static public int	GL_COMPUTE_SHADER = GLES31.GL_COMPUTE_SHADER;
     static public int	STORAGE_BLOCK_INTERFACE = GLES31.GL_SHADER_STORAGE_BLOCK;
     /**
      * STORAGE_BLOCK_INTERFACE, STORAGE_BLOCK and BLOCK_INTERFACE all name the shader storage
      * block interface.
      */
     static public int	STORAGE_BLOCK = GLES31.GL_SHADER_STORAGE_BLOCK;
     static public int	BLOCK_INTERFACE = GLES31.GL_SHADER_STORAGE_BLOCK;
     static public int	BLOCK_MEMBER_INTERFACE = GLES31.GL_BUFFER_VARIABLE;
     static public int	BLOCK_DATA_SIZE = GLES31.GL_BUFFER_DATA_SIZE;
     static public int	BLOCK_DATA_SIZE_PROPERTY = GLES31.GL_BUFFER_DATA_SIZE;
     static public int	BLOCK_SIZE_PROPERTY = GLES31.GL_BUFFER_DATA_SIZE;
     // A block has no stride property; with only the member[] array in the block its data size
     // is one element, which is the stride (and count of 4-byte fields) the Flocking callers want.
     static public int	BLOCK_STRIDE_PROPERTY = GLES31.GL_BUFFER_DATA_SIZE;
     /**
      * Queries the same data-size property as the stride property, so both return the same number.
      */
     static public int	BLOCK_COUNT_PROPERTY = GLES31.GL_BUFFER_DATA_SIZE;
     static public int	MEMBER_OFFSET_PROPERTY = GLES31.GL_OFFSET;
     static public int	MEMBER_SIZE_PROPERTY = GLES31.GL_ARRAY_SIZE;
     static public int	MEMBER_STRIDE_PROPERTY = GLES31.GL_TOP_LEVEL_ARRAY_STRIDE;
     /**
      * Same property as MEMBER_STRIDE_PROPERTY, so a query through either name returns the
      * member's top-level array stride.
      */
     static public int	MEMBER_COUNT_PROPERTY = GLES31.GL_TOP_LEVEL_ARRAY_STRIDE;
     /**
      * Unlike the top-level stride, this is the stride between elements of an array member.
      */
     static public int	ARRAY_STRIDE = GLES31.GL_ARRAY_STRIDE;
    
}
