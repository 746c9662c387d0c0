package unnamed;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * A response text reports the logout for any outstanding request, sets the login state to 2 and
 * clears the id. onError does nothing.
 */
public final class ErrorCallback extends BaseCallback {
    
    final UltimateFun fun;
    
    public ErrorCallback(UltimateFun fun) {
        super(fun);
        this.fun = fun;
    }
    
    @Override
    public void onError(RequestError error, Object state) {
    }
    
    @Override
    public void onResponseText(String data, Object state) {
        // An id of 0 is skipped, since 0 is the cleared value set below.
        if (UltimateFun.getFeedRequestId(this.fun) != 0) {
            ResultReporter.logoutFinished(UltimateFun.getFeedRequestId(this.fun));
        }
        UltimateFun.setLoginState(this.fun, 2);
        UltimateFun.setFeedRequestId(this.fun, 0);
    }
}
