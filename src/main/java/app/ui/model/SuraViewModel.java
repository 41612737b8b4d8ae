package app.ui.model;

import d.a.b1;
import d.a.n0;
import d.a.p;

import f.m.v;
import f.s.d0;

import java.util.concurrent.CancellationException;

public final class SuraViewModel extends v {
    public final p job = d0.a((b1) null, 1);

    @Override
    public void b() {
        this.job.a((CancellationException) null);
    }

    public SuraViewModel() {
        d0.a(n0.a().plus(job));
        new f.m.p<>();
    }
}
