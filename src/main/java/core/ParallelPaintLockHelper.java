package core;

import javax.microedition.lcdui.Canvas;

/**
 * Coordinates a worker thread with the paint callback through a lock owned by the current thread.
 */
public class ParallelPaintLockHelper {
    private final SimpleLock simpleLock = new SimpleLock();
    
    private final Canvas canvas;
    
    public ParallelPaintLockHelper(Canvas canvas) {
        super();
        this.canvas = canvas;
    }


    private volatile int onPaintCounter;
    private volatile int requestPaintedFrames;
    private volatile int actualPaintedFrames;
    
    public void begin(){
        simpleLock.Lock(Thread.currentThread());
    }
    
    public void end(){
        simpleLock.Free(Thread.currentThread());
    }
    
    /**
     * The counter is raised before waiting for the lock, so repaint() can see a pending paint.
     */
    public void beginOnPaint(){
        synchronized(this){
            onPaintCounter++;
        }
        simpleLock.Lock(Thread.currentThread());
    }
    
    public void endOnPaint(){
        simpleLock.Free(Thread.currentThread());
        synchronized(this){
            onPaintCounter--;
            actualPaintedFrames++;
        }

    }
    
    /**
     * The caller must hold the lock, otherwise this throws. It waits until any running paint has
     * finished. If no paint is running, it returns with the lock released.
     */
    public void repaint(){
        boolean paintActive;
        synchronized(this){
            paintActive = onPaintCounter > 0;
        }
        
        if(!paintActive){
            canvas.repaint();
        }
        
        if(!simpleLock.Free(Thread.currentThread())){
            throw new RuntimeException("Oops!");
        }
        
        // Lock returns at once while this thread owns the lock, so this loop frees it again while
        // a paint is still pending, letting the paint thread take it, and polls until the paint ends.
        while(onPaintCounter > 0){
            simpleLock.Lock(Thread.currentThread());
            if(onPaintCounter > 0){
                simpleLock.Free(Thread.currentThread());
                Thread.yield();
            }
        }

    }
}
