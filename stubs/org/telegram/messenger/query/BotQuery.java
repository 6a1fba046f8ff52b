// Stand-in for the host messenger app: bot infos by bot user id.
package org.telegram.messenger.query;

import org.telegram.tgnet.TLRPC;

import java.util.concurrent.ConcurrentHashMap;

public class BotQuery {

    private static final ConcurrentHashMap<Integer, TLRPC.TL_botInfo> sBotInfos = new ConcurrentHashMap<>();

    public static void putBotInfo(TLRPC.TL_botInfo botInfo) {
        sBotInfos.put(botInfo.user_id, botInfo);
    }
}
