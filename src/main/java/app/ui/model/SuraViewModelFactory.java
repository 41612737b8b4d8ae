/*
 * Creates SuraViewModel instances for a ViewModelProvider. Any requested class assignable from
 * SuraViewModel, such as ViewModel itself, gets a new SuraViewModel. Any other class throws
 * IllegalStateException, and a null class throws NullPointerException.
 */
package app.ui.model;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;

public final class SuraViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
            if (modelClass != null) {
                if (modelClass.isAssignableFrom(SuraViewModel.class)) {
                    return (T) new SuraViewModel();
                }
                throw new IllegalStateException("Unknown ViewModel class");
            } else {
                Objects.requireNonNull(modelClass, "modelClass");
                throw null;
            }
    }
}
