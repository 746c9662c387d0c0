/*
 * Keeps the UltimateFun passed in, so clicks on whatever view this is attached to reach that
 * instance's closeInput.
 */
package unnamed;

import android.view.View;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * Any click passes false to fun.closeInput.
 */
public final class OffClickListener implements View.OnClickListener {
    
    final UltimateFun fun;
    
    public OffClickListener(UltimateFun fun) {
        this.fun = fun;
    }
    
    @Override
    public void onClick(View view) {
        this.fun.closeInput(false);
    }
}
