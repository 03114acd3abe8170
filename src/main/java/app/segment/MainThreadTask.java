package app.segment;

import android.os.Looper;

/**
 * Work for the main thread: posted there as a Runnable, then execute() runs it at once on the main
 * thread or waits for it elsewhere. The work runs once, whichever comes first.
 */
public class MainThreadTask implements Runnable
{
    private final Runnable work;
    private boolean done;

    public MainThreadTask(Runnable work)
    {
        this.work = work;
    }

    @Override
    public synchronized void run()
    {
        // done stops a second run when both the posted call and execute reach this point.
        if(!done)
        {
            done = true;
            work.run();
        }
        // Wakes callers waiting in execute, even when the work had already run.
        notifyAll();
    }

    public synchronized void execute()
    {
        // On the main thread, waiting would block the very thread that must run the work, so the
        // work runs inline.
        if(Looper.myLooper() == Looper.getMainLooper())
            run();
        try
        {
            while(!done)
                wait();
        }
        catch(InterruptedException e)
        {
            // Restores the interrupt flag. execute then returns, possibly before the work has run.
            Thread.currentThread().interrupt();
        }
    }
}
