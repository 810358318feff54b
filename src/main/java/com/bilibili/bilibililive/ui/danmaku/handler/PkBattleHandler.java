package com.bilibili.bilibililive.ui.danmaku.handler;

import app.player.Command;
import app.player.DanmuListener;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

/**
 * The PK battle's commands, parsed as LivePkBattleCommand (its cmd, battle id and status, and its
 * data as text).
 */
@Command({LivePkBattleCommand.COMMAND_PK_BATTLE_PRE, LivePkBattleCommand.COMMAND_PK_BATTLE_START,
        LivePkBattleCommand.COMMAND_PK_BATTLE_PROCESS, LivePkBattleCommand.COMMAND_PK_BATTLE_CRIT,
        LivePkBattleCommand.COMMAND_PK_BATTLE_SETTLE, LivePkBattleCommand.COMMAND_PK_BATTLE_END,
        LivePkBattleCommand.COMMAND_PK_BATTLE_TIMEOUT, LivePkBattleCommand.COMMAND_PK_BATTLE_PRO_TYPE,
        LivePkBattleCommand.COMMAND_PK_BATTLE_GIFT, LivePkBattleCommand.COMMAND_PK_BATTLE_ENTRANCE,
        LivePkBattleCommand.COMMAND_PK_BATTLE_VOTES_ADD})
public class PkBattleHandler extends DanmuListener {
    private final Callback callback;

    public PkBattleHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMessageReceived(String cmd, JSONObject data, int[] bizList) {
        LivePkBattleCommand command = JSON.parseObject(data.toString(), LivePkBattleCommand.class);
        if (command == null) {
            return false;
        }
        callback.onPkBattle(command);
        return true;
    }

    public interface Callback {
        void onPkBattle(LivePkBattleCommand command);
    }
}
