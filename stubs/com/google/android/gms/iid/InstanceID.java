// Platzhalter für InstanceID aus play-services-iid (nicht aus einem Repository erhältlich): Token aus Sender-ID und Installationskennung
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

  private final Context context;

  private InstanceID(Context context) {
    this.context = context;
  }

  public static InstanceID getInstance(Context context) {
    return new InstanceID(context);
  }

  public String getToken(String senderId, String scope, Bundle extras) throws IOException {
    // Die Installationskennung entsteht beim ersten Aufruf und bleibt danach gleich
    SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    String id = prefs.getString("id", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs.edit().putString("id", id).apply();
    }
    return id + ":" + senderId;
  }
}
