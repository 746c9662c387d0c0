package unnamed;

import android.view.View;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * Any click passes true to fun.submitInput.
 */
public final class OnClickListener implements View.OnClickListener {
    
    final UltimateFun fun;
    
    public OnClickListener(UltimateFun fun) {
        this.fun = fun;
    }
    
    @Override
    public void onClick(View view) {
        this.fun.submitInput(true);
    }
}
