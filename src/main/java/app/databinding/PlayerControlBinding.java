/*
 * Abstract data binding for player controls, an ImageButton and a SeekBar, that a subclass binds
 * to a PlayerViewModel through setViewModel.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import audioplayer.PlayerViewModel;

public abstract class PlayerControlBinding extends ViewDataBinding {

    public PlayerViewModel viewModel;
    @NonNull
    public final android.widget.ImageButton playButton;
    @NonNull
    public final android.widget.SeekBar progressBar;

    public PlayerControlBinding(DataBindingComponent _bindingComponent, View _root
        , android.widget.ImageButton playButton, android.widget.SeekBar progressBar
    ) {
        // Four local observable slots are reserved for values the subclass registers.
        super(_bindingComponent, _root, 4);
        this.playButton = playButton;
        this.progressBar = progressBar;
    }
    public abstract void setViewModel(@Nullable PlayerViewModel ViewModel);
}
