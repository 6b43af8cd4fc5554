package com.google.android.gms.internal.ads;

import android.content.Context;

import java.util.Objects;

/**
 * Builder for ml: the Context and String must both be set through zzc and zzb before zza is
 * called.
 */
final class ll implements zzenw {
    private Context a;
    private String b;
    final zzcmk c;

    ll(zzcmk parent, zk ignored) {
        this.c = parent;
    }

    @Override
    public final zzenw zzc(Context a) {
        Objects.requireNonNull(a);
        this.a = a;
        return this;
    }

    @Override
    public final zzenw zzb(String b) {
        Objects.requireNonNull(b);
        this.b = b;
        return this;
    }

    @Override
    public final zzenx zza() {
        // zza checks that both values were set before building, so a missing setter call fails
        // here.
        zzgdw.zzc(this.a, Context.class);
        zzgdw.zzc(this.b, String.class);
        return new ml(this.c, this.a, this.b, null);
    }
}
