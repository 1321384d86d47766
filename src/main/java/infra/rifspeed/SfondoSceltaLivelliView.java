package infra.rifspeed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Background that scrolls one pixel per frame on its own thread.
 */
class SfondoSceltaLivelliView extends SurfaceView implements SurfaceHolder.Callback {
	private Context contextRun;
    class SfondoThread extends Thread {

        private Bitmap mBackgroundImage;
        private Bitmap mBackgroundImage2;
        private Bitmap origBitmap;
		volatile boolean run=true;
        private SurfaceHolder mSurfaceHolder;
      
       
        private int posy=0;
        private int altezza ;
        int  larghezzaSchermo, altezzaShermo;
        public SfondoThread(SurfaceHolder surfaceHolder, Context context) {
        	
        	// The context must be an Activity, or this cast fails.
        	Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); 
            DisplayMetrics m = new DisplayMetrics();

            display.getMetrics(m);
            altezzaShermo = m.heightPixels;
            larghezzaSchermo = m.widthPixels;
           
            mSurfaceHolder = surfaceHolder;
            mContext = context;

            Resources res = context.getResources();
            
            try{
            	
            	BitmapFactory.Options option = new BitmapFactory.Options();
	                // Decodes at half width and half height, a quarter of the pixels, before
	                // scaling to the screen.
	                option.inSampleSize = 2; 
	            
	            origBitmap = BitmapFactory.decodeResource(res, R.drawable.sfondosceltalivelli , option) ;
                
            }catch(Exception e){
            	Log.e("rob_sfondoTh",e.getMessage());
            }
            try{
	            	altezza = origBitmap.getHeight();
	            	mBackgroundImage = Bitmap.createScaledBitmap(origBitmap,  larghezzaSchermo, altezzaShermo , false);
                	mBackgroundImage2 = Bitmap.createScaledBitmap(origBitmap,  larghezzaSchermo, altezzaShermo , false);
                	// Both copies are screen-sized, so the scroll period is the screen height, not
                	// the bitmap height.
                	altezza=altezzaShermo;
	                                           
            }catch(Exception ex){
            	Log.e("rob-imgSfond",ex.getMessage());
            }
        }

        public void pause() {
            synchronized (mSurfaceHolder) {
            	
            }
        }

        public synchronized void restoreState(Bundle savedState) {
            synchronized (mSurfaceHolder) {
               
            }
        }

        @Override
        public void run() {
            while (run) {
                Canvas c = null;
                try {
                    c = mSurfaceHolder.lockCanvas(null);
                    // No canvas while the surface is not valid: the frame is skipped.
                    if (c != null) synchronized (mSurfaceHolder) {
                        doDraw(c);
                    }
                } finally {
                	// lockCanvas can return null; only a locked canvas is posted.
                	if (c != null) {
                		// Don't leave the surface in an inconsistent state
		                mSurfaceHolder.unlockCanvasAndPost(c);
                	}
                }
                try{
                	// Caps drawing at about 20 frames per second.
                	sleep(50);
                }catch(Exception e){
                	
                }
            }
        }

        public Bundle saveState(Bundle map) {
            return map;
        }

        // Scrolls the two stacked copies of the background down one pixel per frame
        private void doDraw(Canvas canvas) {
        	
              // Wraps within 0..altezza-1. For example, with altezza 800, posy 799 becomes 0.
              posy=++posy % altezza;
                canvas.drawBitmap(mBackgroundImage, 0, posy, null);
                // The second copy sits directly above the first, so together they always fill the
                // screen.
                canvas.drawBitmap(mBackgroundImage2, 0, (-altezza)+posy, null);
                canvas.save();
                canvas.restore();

               
                
          }

        
        /**
         * The loop ends after the frame in progress.
         */
        public void ferma(){
        	run=false;
        }
        
    }

    /** Handle to the context the view was created with. */
    private Context mContext;

    private SfondoThread thread;

    public SfondoSceltaLivelliView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextRun=context;
        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        // create thread only; it's started in surfaceCreated()
        thread = new SfondoThread(holder, context);

        setFocusable(true); // make sure we get key events
    }

    /**
     * Fetches the animation thread corresponding to this view.
     * 
     * @return the animation thread
     */
    public SfondoThread getThread() {
        return thread;
    }

    
    /**
     * A Thread cannot be restarted, so riparti must build a new one before the next
     * surfaceCreated.
     */
    public void ferma(){
    
    	thread.ferma();
    	// surfaceDestroyed skips its join when this is null.
    	thread=null;
    }
    
  
    /**
     * Builds the thread only; surfaceCreated starts it.
     */
    public void riparti(){
    	 try{
    		 SurfaceHolder holder = getHolder();

    		  // create thread only; it's started in surfaceCreated()
    		  thread = new SfondoThread(holder, contextRun);
    	 }catch(Exception e){
    		 Log.e("rob_riparti", e.getMessage());
    	 }
    	
    }
	
    /*
     * Callback invoked when the Surface has been created and is ready to be
     * used.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // start the thread here so that we don't busy-wait in run()
        // waiting for the surface to be created
        thread.start();
    }

    /*
     * Callback invoked when the surface dimensions change.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Do nothing.
        
    }

    /*
     * Callback invoked when the Surface has been destroyed and must no longer
     * be touched. WARNING: after this method returns, the Surface/Canvas must
     * never be touched again!
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // we have to tell thread to shut down & wait for it to finish
        // or else it might touch the Surface after we return and explode
        boolean retry = true;
        
        // The join is retried after an interrupt, so this method returns only once the thread has
        // ended. A thread that ferma() has not stopped yet is stopped here.
        while (retry && thread!=null) {
            try {
            	thread.ferma();
                thread.join();
                thread=null;
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }
}
