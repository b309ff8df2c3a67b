/*
 * Reads a Wavefront OBJ model and its MTL material file and turns them into flat per-vertex
 * position, normal and colour buffers for a BlenderShape. loadModel parses the OBJ lines into
 * shared lists of positions and normals, plus one face list per object. Each face remembers the
 * material active when it was read. loadModel then reads diffuse colours from the MTL file and
 * expands each face of the last object into three vertices, each taking its face's material
 * colour. loadShape initialises a shape, runs loadModel and hands over the three buffers, which
 * are kept in fields between those two calls.
 */
package net.zalvevex.Visualizers.FireworksDR;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;

import net.zalvevex.specificProgram.GL_Enviroment;
import net.zalvevex.specificProgram.GL_Wrapper;

public class BlenderObjLoader {

    /**
     * One triangle: three 1-based OBJ indices into the position list, three into the normal list,
     * and the material name in effect when it was read.
     */
    private class ObjectFace {
        String materialName;
        int[] vertexIndices = new int[3];
        int[] normalIndices = new int[3];
    }

    private class Object
    {
       String name;
       LinkedList<ObjectFace> faces = new LinkedList<ObjectFace>();
    }

    private class Material
    {
        String name;
        float[] diffuseColour = new float[4];
    }


	/**
	 * Filled by loadModel and read by loadShape straight after; each run of loadModel that reaches
	 * the end replaces them.
	 */
	private FloatBuffer vertexBuffer;
	private FloatBuffer normalBuffer;
	private FloatBuffer colourBuffer;

    // reads the vertex and normal index of one face corner
    private void parseFace( String block, ObjectFace objectFace, int i)  {

        // A corner is either v/vt/vn (three tokens, the middle one skipped) or a two-token form
        // taken as v and vn; StringTokenizer drops empty tokens, so v//vn also gives two tokens.
        // For example "5/3/7" and "5//7" both give vertex 5 and normal 7.
        StringTokenizer faceTokenizer = new StringTokenizer(block, "/");
        boolean hasTexture = faceTokenizer.countTokens() == 3;
        objectFace.vertexIndices[i] = Integer.parseInt(faceTokenizer.nextToken());
        if (hasTexture)
            faceTokenizer.nextToken();
        objectFace.normalIndices[i] = Integer.parseInt(faceTokenizer.nextToken());

    }


/**
 * Opens baseName + ".obj" and baseName + ".mtl" through GL_Enviroment.open. On an IOException in
 * either file it prints the stack trace and returns early, leaving the buffers from any earlier
 * call as they were.
 */
private void loadModel(String baseName,GL_Wrapper gl_wrapper) {

	BufferedReader objReader = new BufferedReader(new InputStreamReader(GL_Enviroment.open(baseName + ".obj")));

	LinkedList<Object> objects = new LinkedList<Object>();
	LinkedList<float[]> vertices = new LinkedList<float[]>();
	LinkedList<float[]> normals = new LinkedList<float[]>();

	Object currentObject = null;
	String currentMaterial = null;

	try
	{

		String line;
	    while ((line = objReader.readLine()) != null)
	    {
	    	// Lines are split on spaces; a blank line has no tokens and is skipped, and a line
	    	// whose first token matches no branch below is ignored.
	    	StringTokenizer tokenizer = new StringTokenizer(line, " ");

	    	if (tokenizer.countTokens() == 0)
	    		continue;

	    	String first = tokenizer.nextToken();
	    	

	    	if (first.equals("v")) //positions
	    	{
	    		float x = Float.parseFloat(tokenizer.nextToken());
				float y = Float.parseFloat(tokenizer.nextToken());
				float z = Float.parseFloat(tokenizer.nextToken());

				float[] vertex = new float[] { x, y, z };
				vertices.add(vertex);
	    	}
	    	else if (first.equals("f")) //faces
	    	{
				// The face takes the material set by the latest usemtl line (null if there was
				// none yet) and is added to the object from the latest o line, so an o line has to
				// come before the first face. Only the first three corners are read, so faces need
				// to be triangles.
				ObjectFace objectFace = new ObjectFace();
				objectFace.materialName = currentMaterial;

				parseFace(tokenizer.nextToken(), objectFace, 0);
				parseFace(tokenizer.nextToken(), objectFace, 1);
				parseFace(tokenizer.nextToken(), objectFace, 2);

				currentObject.faces.add(objectFace);
	    	}

  	    	else if (first.equals("vt"))
	    	{
				// texture coordinates are not used
	    	}
    	
  	    	else if (first.equals("vn"))
	    	{
	    		float x = Float.parseFloat(tokenizer.nextToken());
				float y = Float.parseFloat(tokenizer.nextToken());
				float z = Float.parseFloat(tokenizer.nextToken());

				float[] normal = new float[] { x, y, z };

				normals.add(normal);
	    	}

	    	else if (first.equals("mtllib"))
	    	{
				// the material file is opened from the base name below
	    	}

	    	else if (first.equals("usemtl"))
	    	{
    			String materialName = tokenizer.nextToken();
	    		currentMaterial = materialName;
	    	}
	    	else if (first.equals("o"))
	    	{
	    		// Each o line starts a new object; only the last one read is turned into buffers
	    		// below.
	    		currentObject = new Object();
	    		currentObject.name = tokenizer.nextToken();
	    		objects.add(currentObject);
	    	}
	    }
	}
	catch (IOException e)
	{
		e.printStackTrace();
		return;
	}

	BufferedReader mtlReader = new BufferedReader(new InputStreamReader(GL_Enviroment.open(baseName + ".mtl")));

	HashMap<String, Material> materials = new HashMap<String, Material>();
	Material currentMaterial1 = null;
	try
	{
		String line;
	    while ((line = mtlReader.readLine()) != null)
    	{
	    	StringTokenizer tokenizer = new StringTokenizer(line, " ");

	    	if (tokenizer.countTokens() == 0)
	    		continue;

	    	String first = tokenizer.nextToken();

	    	// A Kd line sets the diffuse RGB of the material from the latest newmtl line, with
	    	// alpha fixed at 1.0; faces later look up materials by the exact name given in usemtl.
	    	if (first.equals("newmtl"))
	    	{
	    		currentMaterial1 = new Material();
	    		currentMaterial1.name = tokenizer.nextToken();
	    		materials.put(currentMaterial1.name, currentMaterial1);
	    	}
	    	else if (first.equals("Kd"))
	    	{
	    		currentMaterial1.diffuseColour[0] = Float.parseFloat(tokenizer.nextToken());
	    		currentMaterial1.diffuseColour[1] = Float.parseFloat(tokenizer.nextToken());
	    		currentMaterial1.diffuseColour[2] = Float.parseFloat(tokenizer.nextToken());
	    		currentMaterial1.diffuseColour[3] = 1.0f;
	    	}
    	}
	}
	catch (IOException e)
	{
		e.printStackTrace();
		return;
	}
	// Three vertices per face: a model with 100 faces gives size 300, so 300 × 3 floats × 4 bytes
	// = 3600 bytes each for positions and normals, and 300 × 4 × 4 = 4800 bytes for RGBA colours.
	int size = currentObject.faces.size() * 3;

	ByteBuffer vb = ByteBuffer.allocateDirect(size * 3 * 4);
	vb.order(ByteOrder.nativeOrder());
	vertexBuffer = vb.asFloatBuffer();

	ByteBuffer nb = ByteBuffer.allocateDirect(size * 3 * 4);
	nb.order(ByteOrder.nativeOrder());
	normalBuffer = nb.asFloatBuffer();

	ByteBuffer cb = ByteBuffer.allocateDirect(size * 4 * 4);
	cb.order(ByteOrder.nativeOrder());
	colourBuffer = cb.asFloatBuffer();

	for(ObjectFace face : currentObject.faces)
	{
		// OBJ indices start at 1, hence the -1; LinkedList.get walks the list, so each lookup
		// takes time in proportion to the index.
		vertexBuffer.put(vertices.get(face.vertexIndices[0]-1));
		vertexBuffer.put(vertices.get(face.vertexIndices[1]-1));
		vertexBuffer.put(vertices.get(face.vertexIndices[2]-1));
		normalBuffer.put(normals.get(face.normalIndices[0]-1));
		normalBuffer.put(normals.get(face.normalIndices[1]-1));
		normalBuffer.put(normals.get(face.normalIndices[2]-1));

		// Every face needs a material that the MTL file defined, because that material's colour is
		// copied to all three corners.
		Material material = materials.get(face.materialName);
		colourBuffer.put(material.diffuseColour);
		colourBuffer.put(material.diffuseColour);
		colourBuffer.put(material.diffuseColour);
	}

	// Positions are reset to 0 so the buffers are read from the start when they are uploaded.
	vertexBuffer.position(0);
	normalBuffer.position(0);
	colourBuffer.position(0);

}

/**
 * The shape is initialised with the pfl_expl variant, which also looks up the explode-time
 * uniform, before the model is parsed and its buffers are uploaded. The thrown IOException can
 * only come from shape initialisation, since loadModel prints its own read errors.
 */
public BlenderShape loadShape(String baseName,GL_Wrapper gl_wrapper) throws IOException {
	BlenderShape shape = new BlenderShape();
	shape.init(gl_wrapper,"pfl_expl");
	loadModel(baseName, gl_wrapper);
	shape.loadBuffers(gl_wrapper,vertexBuffer, normalBuffer, colourBuffer);
	return shape;
}

}
