/*
 * Background loop that waits on BaseWindow.notifyLock for up to an hour at a time, then passes
 * everything in BaseWindow.downloadQueue to BaseWindow.queueImageLoad and wakes one waiter on
 * BaseWindow.unknowLock. It repeats until FeatureGate.hasRequiredItem() returns true.
 */
package unnamed;

import dnd.Utlis;

class ImageQueueWorker implements Runnable
{

    @Override
    public void run()
    {


        while (!FeatureGate.hasRequiredItem())
        {
            try
            {
                synchronized (BaseWindow.notifyLock)
                {
                    try
                    {
                        BaseWindow.notifyLock.wait(3600000L);
                    } catch (Exception e)
                    {
                        Utlis.println(e);
                    }

                }


                ResourceEntry r;
                // The queue is drained completely on each wake-up.
                while ((r = (ResourceEntry) BaseWindow.downloadQueue.poll()) != null)
                {

                    BaseWindow.queueImageLoad(r);

                }


                synchronized (BaseWindow.unknowLock)
                {

                    BaseWindow.unknowLock.notify();

                }
            } catch (Exception e)
            {
                Utlis.println(e);
            }

        }

        // Reset once the loop ends, so workerStarted reads false after this thread stops.
        BaseWindow.workerStarted = false;

    }
}
