package unnamed;

import dnd.Utlis;

class ImageQueueWorker implements Runnable
{

    @Override
    public void run()
    {


        // Runs until FeatureGate.hasRequiredItem() is true, then clears workerStarted.
        while (!FeatureGate.hasRequiredItem())
        {
            try
            {
                synchronized (UiComponentHelper.notifyLock)
                {
                    try
                    {
                        // Waits up to one hour (3,600,000 ms) for a notify, then drains the queue
                        // anyway.
                        UiComponentHelper.notifyLock.wait(3600000L);
                    } catch (Exception e)
                    {
                        Utlis.println(e);
                    }

                }


                ImageLoadRequest r;
                while ((r = (ImageLoadRequest) UiComponentHelper.downloadQueue.poll()) != null)
                {

                    UiComponentHelper.queueImageLoad(r);

                }


                synchronized (UiComponentHelper.unknowLock)
                {

                    // Wakes one waiter on unknowLock once the queue is drained.
                    UiComponentHelper.unknowLock.notify();

                }
            } catch (Exception e)
            {
                Utlis.println(e);
            }

        }

        UiComponentHelper.workerStarted = false;

    }
}
