// Platzhalter für GoogleCloudMessaging aus play-services-gcm (nicht aus einem Repository erhältlich): liest die Art einer Push-Nachricht
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

  public static final String INSTANCE_ID_SCOPE = "GCM";
  public static final String MESSAGE_TYPE_MESSAGE = "gcm";

  private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

  public static GoogleCloudMessaging getInstance(Context context) {
    return INSTANCE;
  }

  public String getMessageType(Intent intent) {
    String messageType = intent.getStringExtra("message_type");
    return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
  }
}
