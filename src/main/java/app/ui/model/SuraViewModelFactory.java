package app.ui.model;

import f.m.v;
import f.m.w;

import h.p.c.g_2;

public final class SuraViewModelFactory implements w.b_2 {
    @Override
    public <T extends v> T a(Class<T> modelClass) {
            if (modelClass != null) {
                // Only SuraViewModel or one of its supertypes passes. Any other class throws
                // IllegalStateException.
                if (modelClass.isAssignableFrom(SuraViewModel.class)) {
                    return (T) new SuraViewModel();
                }
                throw new IllegalStateException("Unknown ViewModel class");
            } else {
                g_2.a("modelClass");
                throw null;
            }
    }
}
