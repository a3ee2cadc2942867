package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.f_2;
import androidx.databinding.p_2;

import audioplayer.PlayerViewModel;

/**
 * Holds a player control's play button and progress bar. Its PlayerViewModel is set through
 * setViewModel.
 */
public abstract class PlayerControlBinding extends p_2 {

    public PlayerViewModel viewModel;
    @NonNull
    public final android.widget.ImageButton playButton;
    @NonNull
    public final android.widget.SeekBar progressBar;

    /**
     * Subclasses must pass the play button first and the progress bar second.
     */
    public PlayerControlBinding(f_2 _bindingComponent, View _root
        , android.widget.ImageButton playButton, android.widget.SeekBar progressBar
    ) {
        super(4, _root, _bindingComponent);
        this.playButton = playButton;
        this.progressBar = progressBar;
    }
    public abstract void setViewModel(@Nullable PlayerViewModel ViewModel);
}
