/*
 * Open request for a named snapshot: when run, it passes itself, the name and the create flag to
 * the games client, and m turns a failure status into its result.
 */
package com.google.android.gms.games.internal.a;

import com.google.android.gms.games.internal.b_2;

final class h
  extends m
{
  private String name;
  private boolean createIfMissing;
  
  h(g snapshots, String name, boolean createIfMissing)
  {
    super((byte) 0);
    this.name = name;
    this.createIfMissing = createIfMissing;
  }
  
  protected final void b(com.google.android.gms.common.api.b client)
  {
    ((b_2)client).a(this, this.name, this.createIfMissing);
  }
}
