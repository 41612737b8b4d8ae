/*
 * Ties a coroutine job to the ViewModel's lifetime. The constructor combines the job with the main
 * dispatcher into a scope, and onCleared cancels the job, which also cancels any coroutines
 * started as its children.
 */
package app.ui.model;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CompletableJob;

import androidx.lifecycle.ViewModel;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScopeKt;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.CancellationException;

public final class SuraViewModel extends ViewModel {
    public final CompletableJob job = JobKt.Job((Job) null);

    @Override
    protected void onCleared() {
        this.job.cancel((CancellationException) null);
    }

    public SuraViewModel() {
        CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job));
        new MutableLiveData<>();
    }
}
