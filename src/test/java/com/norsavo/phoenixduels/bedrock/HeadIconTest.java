package com.norsavo.phoenixduels.bedrock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavo.phoenixduels.StandInRun;
import com.norsavo.phoenixduels.editor.layouts.map.EditorMapLayout;

import org.geysermc.cumulus.util.FormImage;
import org.junit.jupiter.api.Test;

/**
 * A head made from a skin property (the map editor's globe) gives a Bedrock button the icon of
 * its skin, read back from the head's owner profile.
 */
class HeadIconTest {

    @Test
    void headIconIsItsSkin() throws Exception {
        StandInRun.get();
        // StandInRun.get runs first so the plug-in and the server the item is built on are in
        // place.
        FormImage icon = BedrockIcons.of(EditorMapLayout.GLOBE_ITEM);
        assertEquals(FormImage.Type.URL, icon.type());
        assertEquals("https://mc-heads.net/head/25485031b37f0d8a4f3b7816eb717f03de89a87f6a40602aef52221cdfaf7488", icon.data());
    }
}
