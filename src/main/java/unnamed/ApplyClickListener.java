/*
 * Binds a button to the activity's closeInput(true), the same call InputKeyListener makes on
 * Enter, so clicking applies the typed text just as Enter does.
 */
package unnamed;

import android.view.View;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * Any click passes true to fun.closeInput.
 */
public final class ApplyClickListener implements View.OnClickListener {
    
    final UltimateFun fun;
    
    public ApplyClickListener(UltimateFun fun) {
        this.fun = fun;
    }
    
    @Override
    public void onClick(View view) {
        this.fun.closeInput(true);
    }
}
