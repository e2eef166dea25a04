package rs.lib.pixi;

public class Sprite extends DisplayObjectContainer {



	public static final int BLEND_NORMAL=0;
	public static final int BLEND_SCREEN=1;
	public static final int FILTER_BILINEAR=1;
	public static final int FILTER_DEFAULT=-1;
	public static final int FILTER_NEAREST=0;
	public static final int FILTER_TRILINEAR=2;

	
	/**
	 * Per-vertex color multipliers, four floats (r,g,b,a) for each of the four corners; vertex i
	 * starts at index i*4. All ones means the texture color is left unchanged.
	 */
	protected float[] myLights = {1,1,1,1,  1,1,1,1,  1,1,1,1,1,1,1,1};
	/**
	 * Per-vertex color offsets added after the multipliers, same layout as myLights; all zeros
	 * means no offset.
	 */
	protected float[] myCovers = {0,0,0,0,  0,0,0,0,  0,0,0,0,  0,0,0,0};
	public int filtering = FILTER_DEFAULT;
	public boolean keepAspectRatio = false;
	protected float[] myVertices=null;
	protected Texture myTexture;
	public int blendMode;
	
	
	public Sprite(Texture texture)
	{
		super();
		
		// Only Quad may be built without a texture; any other Sprite needs one because getWidth()
		// and getHeight() read the texture frame without a null check.
		if (!(this instanceof Quad) && texture==null)
			throw new RuntimeException( "texture is null, name="+name+", parent="+(parent!=null ? (parent+ "/"+parent.name) : parent) );
		
		myTexture=texture;
		this.blendMode=BLEND_NORMAL;
		myRenderable=true;
	}
	
	public void setTexture(Texture value)
	{
		myTexture=value;
	}
	
	/**
	 * Set color transform for all corners of quad.
	 * @param values array of 8 floats; first four represent
	 * multipliers for r,g,b and a and second four - color cover for r,g,b and a.
	 */
	public void setColorTransform( float[] values )
	{
		setVertexColorTransform(0, values);
		setVertexColorTransform(1, values);
		setVertexColorTransform(2, values);
		setVertexColorTransform(3, values);
	}
	
	/**
	 * Apply color transform to a quad's vertex.
	 * @param index index of vertex (0..3)
	 * @param values color transform.
	 */
	public void setVertexColorTransform( int index, float[] values )
	{
		// Converts the vertex index to its offset in the four-floats-per-vertex arrays, e.g.
		// vertex 2 starts at 8. Indices outside 0..3 throw ArrayIndexOutOfBoundsException.
		index*=4;
		myLights[index+0] = values[0];
		myLights[index+1] = values[1];
		myLights[index+2] = values[2];
		myLights[index+3] = values[3];
		myCovers[index+0] = values[4];
		myCovers[index+1] = values[5];
		myCovers[index+2] = values[6];
		myCovers[index+3] = values[7];
	}
	
	/**
	 * Set sprite vertex position.
	 * 0 - top/left, 1 - top/right, 2 - bottom/right, 3 - bottom/left.
	 * @param idx 0..3
	 * @param x
	 * @param y
	 */
	public void setVertexPosition( int idx, float x, float y )
	{
		// Vertices are allocated on first use; while null, no explicit corner positions have been
		// set.
		if (myVertices==null)
			myVertices=new float[8];
		myVertices[idx*2+0]=x;
		myVertices[idx*2+1]=y;
	}
	
	/**
	 * Set sprite size.
	 * @param width
	 * @param height
	 */
	public void setSize( float width, float height )
	{
		setVertexPosition(0, 0, 0);
		setVertexPosition(1, width, 0);
		setVertexPosition(2, width, height);
		setVertexPosition(3, 0, height);
	}
	
	/**
	 * With keepAspectRatio, height scales by the same ratio as width, e.g. 100x50 set to width 200
	 * gives height 100. A zero current width leaves the ratio at 1 to avoid division by zero.
	 * Vertex 0 is not written, so it must already be at the origin.
	 */
	public void setWidth( float width ) {
		float ratio = 1.f;
		if (keepAspectRatio && getWidth() !=  0)
			ratio = width / getWidth();
		float height = getHeight() * ratio;
		setVertexPosition(1, width, 0);
		setVertexPosition(2, width, height);
		setVertexPosition(3, 0, height);
	}
	
	/**
	 * Measures the scaled texture frame, not the vertex positions, so setSize() and setWidth() do
	 * not change what this returns. abs() keeps a negative (mirrored) scale from giving a negative
	 * width.
	 */
	public float getWidth() {
		return Math.abs(getScaleX() * myTexture.getFrame().width);
	}

	public void setHeight( float height ) {
		float width = getWidth();
		setVertexPosition(0, 0, 0);
		setVertexPosition(1, width, 0);
		setVertexPosition(2, width, height);
		setVertexPosition(3, 0, height);
	}
	
	public float getHeight() {
		return Math.abs(getScaleY() * myTexture.getFrame().height);
	}

	
	/**
	 * Return Texture.
	 * @return
	 */
	public Texture getTexture() {
		return myTexture;
	}

	/**
	 * Test hit at local point.
	 * 
	 * @param localX
	 * @param localY
	 * @return
	 */
	@Override
	public boolean hitTest( float localX, float localY )
	{
		boolean res = true;
		
		// Falls back to the sprite's own rectangle only when the container hit test fails, so
		// children are tested first.
		if ((res = super.hitTest(localX, localY)) == false)
		{
			float w = getWidth();
			float h = getHeight();
			float x1 = 0, y1 = 0;
			
			Texture tt = myTexture;
			if (tt != null) {
				Rectangle frame = tt.getFrame();
				if (frame != null) {
					w = frame.width;
					h = frame.height;
				}
					
				// The rectangle is shifted by the pivot as a fraction of the frame size, e.g.
				// pivot 0.5 on a width of 100 gives x from -50 to 50. The bounds are exclusive, so
				// points on an edge miss.
				x1 = -w * getPivotX();
				y1 = -h * getPivotY();
				res = (localX > x1) && (localX < x1 + w) && (localY > y1) && (localY < y1 + h);
			}
			else {
				res = (localX > x1) && (localX < x1 + w) && (localY > y1) && (localY < y1 + h);
			}
		}
		
		return res;
	}
	
	public float[] debugGetLights() {
		return myLights;
	}
	
	public float[] debugGetCovers() {
		return myCovers;
	}
	

	@Override
	public void setColor(int value) {
		// Skips the work when the color is unchanged; calling the superclass first updates
		// myColor, so the next equal call is skipped too.
		if (myColor != value) {
			super.setColor(value);
			setVertexColor(0, value);
			setVertexColor(1, value);
			setVertexColor(2, value);
			setVertexColor(3, value);
		}
	}
	
	/* Set blend color for a quad's vertex.
	 * 
	 */
	public void setVertexColor( int idx, int value )
	{
		// Takes RGB from the packed int, e.g. 0xFF8000 gives 1, about 0.5, 0. Alpha is forced to 1
		// and the covers are cleared, which discards any earlier color transform on this vertex.
		int j = idx*4;
		myLights[j+0] = ((value >>> 16) & 255) / 255.f;
		myLights[j+1] = ((value >> 8) & 255) / 255.f;
		myLights[j+2] = (value & 255) / 255.f;
		myLights[j+3] = 1;
		myCovers[j+0] = 0;
		myCovers[j+1] = 0;
		myCovers[j+2] = 0;
		myCovers[j+3] = 0;		
	}
	
	/**
	 * Return texture filtering value of sprite.
	 * @return returns value of filtering set in {@link #filtering} if
	 * not equal to {@link #FILTER_DEFAULT}. Otherwise
	 * returns {@link #filtering} of sprite's texture. If there is 
	 * no access to texture's parameters, {@link #FILTER_NEAREST} 
	 * is returned.  
	 */
	public int getFiltering() {
		// Falls back to NEAREST when there is no texture or when both the sprite and its base
		// texture use FILTER_DEFAULT.
		int rv = FILTER_NEAREST;
		if (filtering == FILTER_DEFAULT) {
			if (myTexture != null) {
				BaseTexture bt = myTexture.getBaseTexture();
				if (bt.filtering != FILTER_DEFAULT)
					rv = bt.filtering;
			}
		}
		else {
			rv = filtering;
		}
		return rv;
	}
}
