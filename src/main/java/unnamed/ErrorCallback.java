package unnamed;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * A response text reports a cancel for any outstanding request, sets the feed status to 2 and
 * clears the id. onSuccess does nothing.
 */
public final class ErrorCallback extends BaseCallback {
    
    final UltimateFun fun;
    
    public ErrorCallback(UltimateFun fun) {
        super(fun);
        this.fun = fun;
    }
    
    @Override
    public void onSuccess(RequestError value, Object state) {
    }
    
    @Override
    public void onResponseText(String data, Object state) {
        // An id of 0 is skipped, since 0 is the cleared value set below.
        if (UltimateFun.getFeedRequestId(this.fun) != 0) {
            ResultReporter.reportCancel(UltimateFun.getFeedRequestId(this.fun));
        }
        UltimateFun.setFeedStatus(this.fun, 2);
        UltimateFun.setFeedRequestId(this.fun, 0);
    }
}
