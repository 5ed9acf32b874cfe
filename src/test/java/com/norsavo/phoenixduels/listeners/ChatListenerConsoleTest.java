package com.norsavo.phoenixduels.listeners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavo.phoenixduels.Duels;
import com.norsavo.phoenixduels.StandInRun;

import org.junit.jupiter.api.Test;

/**
 * Chat in a match goes, in the match chat format, to the speaker's team only (the default team
 * scope), to the console and to a spying admin, instead of to the whole server.
 */
class ChatListenerConsoleTest {

    @Test
    void matchChatStaysInTheTeamAndReachesSpies() throws Exception {
        StandInRun run = StandInRun.get();
        run.setUpArena();
        // The spy permission is read on joining and on changing worlds.
        run.lines("join chatA", "join chatB", "join spy", "op spy", "tp spy other 0 64 0", "tick 20");
        // Any mode the first map allows works. /duel takes its display name.
        String mode = Duels.getModesManager().getModeOrNull(
                Duels.getMapsManager().getMaps().get(0).getAllowedModeIds().iterator().next()).getDisplayName();
        // Ticks until the match has started, so the message below is sent during the match.
        run.lines("chatA /duel chatB " + mode + " 1", "chatB /duel accept chatA", "tick 220");

        String chat = run.lines("chatA say good luck");
        // The arena prefix, the speaker's name and the message, as every receiver sees it.
        String line = "§8[§a§lArena§8] §e§cchatA§8: §fgood luck";
        assertTrue(chat.contains("chatA <- " + line), chat);
        assertTrue(chat.contains("[console] " + line), chat);
        assertTrue(chat.contains("spy <- §8[§c§lSpy§8] " + line), chat);
        // chatB is the opponent on the other team, so it gets nothing.
        assertFalse(chat.contains("chatB <-"), chat);
        // The plain server chat format must not appear, because the message is taken out of normal
        // chat.
        assertFalse(chat.contains("<chatA> good luck"), chat);
    }
}
