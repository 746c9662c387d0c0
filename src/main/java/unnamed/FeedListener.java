/*
 * Ends a pending feed request once, whichever of the four outcomes arrives. Each handler first
 * checks UltimateFun's pending flag and drops the event if it is already cleared, so a second
 * outcome for the same request is ignored. It then clears the flag and feedTime and reports
 * through ResultReporter with the current request id. Only after that does it zero the id, so the
 * report still sees it.
 */
package unnamed;

import android.os.Bundle;

import com.ZalnoRex.UltimateFun.UltimateFun;

final class FeedListener implements FeedCallbacks
{
   final FeedLoader owner;

   FeedListener(FeedLoader owner)
   {
      this.owner = owner;
   }

   @Override
   public void onCancel()
   {
      if (!UltimateFun.isFeedPending())
      {
         System.err.println("supressed feed finish event");
         return;
      }
      UltimateFun.setFeedPending(false);
      UltimateFun.feedTime = 0;

      ResultReporter.feedFinished(UltimateFun.getFeedRequestId(owner.fun), 1);
      UltimateFun.setFeedRequestId(owner.fun, 0);
   }

   @Override
   public void onError(RequestError error)
   {
      if (!UltimateFun.isFeedPending())
      {
         System.err.println("supressed feed finish event");
         return;
      }
      UltimateFun.setFeedPending(false);
      UltimateFun.feedTime = 0;

      // Errors and exceptions report status 0; cancel reports 1, the same status as a success
      // without post_id.
      ResultReporter.feedFinished(UltimateFun.getFeedRequestId(owner.fun), 0);
      UltimateFun.setFeedRequestId(owner.fun, 0);
   }

   @Override
   public void onSuccess(Bundle values)
   {
      if (!UltimateFun.isFeedPending())
      {
         System.err.println("supressed feed finish event");
         return;
      }
      UltimateFun.setFeedPending(false);
      UltimateFun.feedTime = 0;

      // With post_id present the result goes to reportPost; without it a status-1 finish is sent.
      // Either way the feed result becomes 1.
      if (values.getString("post_id") != null)
      {
         ResultReporter.reportPost(UltimateFun.getFeedRequestId(owner.fun));
      }
      else
      {
         ResultReporter.feedFinished(UltimateFun.getFeedRequestId(owner.fun), 1);
      }
      UltimateFun.setFeedResult(owner.fun, 1);
      UltimateFun.setFeedRequestId(owner.fun, 0);
   }

   @Override
   public void onException(ClientError e)
   {
      if (!UltimateFun.isFeedPending())
      {
         System.err.println("supressed feed finish event");
         return;
      }
      UltimateFun.setFeedPending(false);
      UltimateFun.feedTime = 0;

      ResultReporter.feedFinished(UltimateFun.getFeedRequestId(owner.fun), 0);
      UltimateFun.setFeedRequestId(owner.fun, 0);
   }
}
