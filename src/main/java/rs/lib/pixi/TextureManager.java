/*
 * Keeps the registry of BaseTextures and turns them into GL textures on demand. Registering a
 * texture adds it to the full list and to a create queue; each update() call binds every queued
 * texture, which creates and uploads its GL texture, then deletes the GL textures of unregistered
 * ones. bindTexture maps each texture's hashCode() to a GL texture name, creating it on first use
 * and rebinding afterwards. invalidateTextures forgets every GL name and starts one composite task
 * that reloads all registered textures. All GL work is expected off the main thread, on the thread
 * that owns the GL context.
 */
package rs.lib.pixi;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Looper;
import android.util.SparseIntArray;

import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Vector;

import rs.lib.D;
import rs.lib.bitmap.BitmapManager;
import rs.lib.bitmap.PixelBuffer;
import rs.lib.event.Signal;
import rs.lib.task.CompositeTask;

public class TextureManager {



	public final Signal onReloadStarted = new Signal();
	/**
	 * Grows in bindTexture by width*height*4 divided twice by 1024 in integer math, so a 512x512
	 * texture adds 1 and one under 1 MB adds 0; reset to 0 by invalidateTextures.
	 */
	public double consumedGpuMb = 0;
	/**
	 * Key is BaseTexture.hashCode(), value the GL texture name; -1 is used as the "not created"
	 * marker on lookup.
	 */
	private final SparseIntArray myGLTextureMap = new SparseIntArray();
	/**
	 * Not final because update() replaces it with a fresh Vector on each call.
	 */
	private Vector myTexturesToCreate;
	/**
	 * Holds hash-code keys, not GL names; update() resolves them through myGLTextureMap before
	 * deleting.
	 */
	private final Vector myTextureIdsToDestroy;
	private final LinkedList myTextures;
	private CompositeTask myReloadTask = null;

	private final PixiRenderer myPixiRenderer;
	
	public TextureManager( PixiRenderer pixiRenderer ) {
		myTexturesToCreate = new Vector();
		myTextureIdsToDestroy = new Vector();
		myTextures = new LinkedList();
		myPixiRenderer = pixiRenderer;
	}
	
	public CompositeTask getReloadTask() {
		return myReloadTask;
	}
	
	public void texSubImage2D( BaseTexture baseTexture, int xOffset, int yOffset, int width, int height, IntBuffer pixels ) {
		
		// Binding first makes the sub-image upload hit this texture, and creates the GL texture if
		// it does not exist yet.
		bindTexture(baseTexture, baseTexture.filtering);		
		GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, xOffset, yOffset, width, height, 
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		checkGlError( "glTexSubImage2D" );
	}

	protected BaseTexture createTexture( final String id, final boolean repeatMode ) {
		BaseTexture rv = new BaseTexture(this, id, repeatMode);
		registerTexture(rv);
		return rv;
	}
	
	protected BaseTexture createTexture( final PixelBuffer pixelBuffer ) {
		BaseTexture rv = new BaseTexture(this, pixelBuffer);
		registerTexture(rv);
		return rv;
	}
	
	protected BaseTexture createTexture( final Bitmap bitmap ) {
		BaseTexture rv = new BaseTexture(this, bitmap);
		registerTexture(rv);
		return rv;		
	}
	
	protected boolean bindTexture( final BaseTexture texture, int filtering )
	{	
		boolean rv=false;
		
		// Only logs a stack trace; the call still proceeds.
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
			D.severeStackTrace("TextureManager.bindTexture() is not expected to be called in main thread="+Thread.currentThread());
		
		if (!myTextures.contains(texture))
			throw new RuntimeException( "TextureManager.bindTexture(), texture is missing in myTextures, path=" + texture.getPath() );
		
		int id = texture.hashCode();
		if (myGLTextureMap.get(id, -1) == -1)
		{
			// Returns false without mapping an id, so a later bind retries once pixels exist.
			if (texture.getPixelBuffer()==null) {
				D.severe("TextureManager.bindTexture(), pixelBuffer is null, skipped");
			}
			else {
				
				if (D.TRACE_TEXTURE_MANAGEMENT) { D.p("bindTexture(), path="+texture.getPath()+", texture.repeatMode="+texture.getRepeatMode()+", filtering="+filtering); }
    			
				int[] gArray = {0};
				
				GLES20.glGenTextures(1, gArray, 0);
				
				int glTextureId = gArray[0];
				
				// Stored before upload so every later bind takes the rebind branch.
				myGLTextureMap.put(id, glTextureId);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTextureId);
	            
				int npot_width  = texture.myWidth;
				int npot_height = texture.myHeight;
				
				consumedGpuMb += npot_width * npot_height * 4 / 1024 / 1024;
				
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
						npot_width, npot_height, 0,
						GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
						texture.getPixelBuffer().getPixels());
				// Fresh image data makes old mipmaps stale; clearing the flag lets setFiltering
				// regenerate them for trilinear filtering.
				texture.myMipMapGenerated = false;
				
				selectRepeatMode(texture);
				
				setFiltering(texture, filtering);
				
				if( D.TRACE_TEXTURE_MANAGEMENT) {
				}
				
				// Policy 0 drops the bitmap unless the renderer keeps bitmaps, 2 always drops it,
				// and any other value keeps it.
				switch(texture.memoryPolicy) {
				case 0:
					if (!myPixiRenderer.keepBitmapsInMemory)
						texture.releaseBitmap();
					break;

				case 2:
					texture.releaseBitmap();
					break;
				}
				
				rv = true;
			}
		}
		else {
			
			if( D.TRACE_TEXTURE_MANAGEMENT && texture.getPath().equals("clip/stage/foreground/burdocks/summer.png")) {
			}
    		
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, myGLTextureMap.get(id));
			selectRepeatMode(texture);
			setFiltering(texture, filtering);
			rv = true;
		}
		
		return rv;
	}
	
	protected void checkGlError( final String op )
	{
		int error;
		// glGetError reports one flag per call, so this loops until all pending errors are logged.
		while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
			D.severe( op + ", glError " + error);
	}
	
	protected void registerTexture( final BaseTexture texture ) {
		myTextures.add(texture);
		myTexturesToCreate.add(texture);
	}
	
	protected void unregisterTexture( final BaseTexture texture ) {
		
		double mb = (texture.getWidth()*texture.getHeight()*4)/1000/1000;
		consumedGpuMb -= mb;
		if( D.TRACE_TEXTURE_MANAGEMENT)
			D.p( "Unregister texture, "+texture.getWidth()+"x"+texture.getHeight()+", mb="+mb+", path="+texture.getPath());
		int id = texture.hashCode();
		
		// GL deletion is deferred to update(); only textures that actually got a GL name are
		// queued.
		if (myGLTextureMap.get(id, -1) != -1)
			myTextureIdsToDestroy.add(id);
		
		myTextures.remove(texture);
		// A texture unregistered before it was ever created releases its bitmap here, since
		// bindTexture never ran for it.
		if(myTexturesToCreate.contains(texture))
		{
			myTexturesToCreate.remove(texture);
			texture.releaseBitmap();
		}
	}

	protected void update() {
		int i;
		
		// create new textures
		if( D.debug && D.TRACE_TEXTURE_MANAGEMENT ) {
	    	BitmapManager.geti().dump();
	    }
    	
		// Swapping in a new Vector before the loop means textures registered during binding wait
		// for the next update().
		Vector vec = myTexturesToCreate;
		myTexturesToCreate = new Vector();
		for (i = 0; i < vec.size(); i++) {
			BaseTexture texture = (BaseTexture)vec.get(i);
			bindTexture(texture, texture.filtering);
		}
		
		// destroy previously registered textures
		if (!myTextureIdsToDestroy.isEmpty()) {
			for (i = 0; i < myTextureIdsToDestroy.size(); i++) {
				int id = (Integer) myTextureIdsToDestroy.get(i);
				int glTextureId = myGLTextureMap.get(id, -1);
				myGLTextureMap.delete(id);
				GLES20.glDeleteTextures(1, new int[] {glTextureId}, 0);
			}
			myTextureIdsToDestroy.clear();
		}
	}
	
	protected void invalidateTextures() {
		int i;
		
		if( D.TRACE_TEXTURE_MANAGEMENT ){
			D.p("RELOAD TEXTURES, TextureManager.invalidateTextures(), myTextures.size()="+myTextures.size());
		}

		// Clears the id map without deleting GL names, and drops pending deletions, so every
		// texture gets a new GL name on its next bind.
		consumedGpuMb = 0;
		myGLTextureMap.clear();
		myReloadTask = new CompositeTask();
		myReloadTask.setName("TextureManager.ReloadTask");
		
		// One BaseTextureLoadTask per registered texture, all run together under one
		// CompositeTask.
		for (i=0; i < myTextures.size(); i++) {
			BaseTexture texture = (BaseTexture) myTextures.get(i);
			BaseTextureLoadTask textureTask = new BaseTextureLoadTask(texture);
			myReloadTask.add(textureTask);
		}
			
		myTextureIdsToDestroy.clear();
		onReloadStarted.dispatch(null);
		myReloadTask.start();
	}

	private void setFiltering( BaseTexture texture, int filtering )
	{
		// FILTER_DEFAULT or any other value sets no parameters, leaving whatever the bound texture
		// already had.
		switch (filtering) {
			case Sprite.FILTER_NEAREST:
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
				break;
			case Sprite.FILTER_BILINEAR:
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				break;
			case Sprite.FILTER_TRILINEAR:
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				// Mipmaps are built once per upload; rebinding with trilinear filtering reuses
				// them until bindTexture uploads again.
				if (!texture.myMipMapGenerated) {
					GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
					texture .myMipMapGenerated=true;
				}
				break;
		}		
	}

	
	/**
	 * Applied on every bind, so the wrap mode follows the texture's current repeat flag.
	 */
	private void selectRepeatMode( BaseTexture texture )
	{
		if (texture.getRepeatMode()) {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,	GLES20.GL_REPEAT);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
		}
		else {
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,	GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
	}
}
