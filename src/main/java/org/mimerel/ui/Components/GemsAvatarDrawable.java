/*
 * Thin subclass of the Telegram avatar drawable; each of its five constructors passes its
 * arguments straight to the matching superclass constructor and adds no behaviour.
 */
package org.mimerel.ui.Components;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;

public class GemsAvatarDrawable extends AvatarDrawable {
  public GemsAvatarDrawable() {
    super();
  }

  public GemsAvatarDrawable(TLRPC.User user) {
    super(user);
  }

  public GemsAvatarDrawable(TLRPC.Chat chat) {
    super(chat);
  }

  public GemsAvatarDrawable(TLRPC.User user, boolean darker) {
    super(user, darker);
  }

  public GemsAvatarDrawable(TLRPC.Chat chat, boolean darker) {
    super(chat, darker);
  }
}
