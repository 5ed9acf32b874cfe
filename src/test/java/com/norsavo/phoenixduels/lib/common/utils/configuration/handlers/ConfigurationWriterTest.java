/*
 * Writes a small object in ConfigurationWriter's one-line form and prefixes it with a key as a
 * mode's rule list stores it. It then reads the object back through ConfigurationTokenizer and
 * ConfigurationReader and compares it field by field.
 */
package com.norsavo.phoenixduels.lib.common.utils.configuration.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsavo.phoenixduels.lib.common.utils.configuration.ConfigurationTokenizer;
import com.norsavo.phoenixduels.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.ConfigField;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigurationWriterTest {

    /**
     * A number, a boolean and a list, so the test sees how each kind is written on one line.
     */
    static class Cooldown {
        @ConfigField
        double seconds = 5;
        @ConfigField
        boolean notify = true;
        @ConfigField
        List<String> worlds = new ArrayList<>();
    }

    /**
     * The one-line form as rules store themselves in a mode's list ("KEY;{fields}"), read back the
     * way the rule adapter reads it.
     */
    @Test
    void theOneLineFormOfAnObjectReadsBackIntoItsFields() throws Exception {
        Cooldown cooldown = new Cooldown();
        cooldown.seconds = 2.5;
        cooldown.notify = false;
        cooldown.worlds = List.of("arena", "lobby");
        String line = String.format("%s;{%s}", "ENDER_PEARL_COOLDOWN", new ConfigurationWriter()
                .serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, Cooldown.class, cooldown, false, true));

        // Everything after the first ';' is the braced fields part. The outer tokenizer takes that
        // braced block as one token, and a second tokenizer reads the fields inside it, matching
        // the line's two levels of nesting.
        String fields = line.substring(line.indexOf(';') + 1);
        ConfigurationTokenizer outer = new ConfigurationTokenizer(fields, ";");
        ConfigurationTokenizer inner = new ConfigurationTokenizer(outer.nextTokenAsObject(), ";");
        Cooldown read = (Cooldown) new ConfigurationReader("mode.yml", null)
                .unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, Cooldown.class, inner);

        // Fields come out in declaration order, separated by ';'. The list becomes its own braced
        // group, and the double keeps its decimal form.
        assertEquals("ENDER_PEARL_COOLDOWN;{2.5;false;{arena;lobby}}", line);
        assertEquals(2.5, read.seconds);
        assertEquals(false, read.notify);
        assertEquals(List.of("arena", "lobby"), read.worlds);
    }
}
