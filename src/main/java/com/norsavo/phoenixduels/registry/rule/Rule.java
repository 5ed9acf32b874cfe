package com.norsavo.phoenixduels.registry.rule;

import com.norsavo.phoenixduels.api.match.MatchState;
import com.norsavo.phoenixduels.editor.layouts.mode.rule.EditorArenaModeRuleLayout;
import com.norsavo.phoenixduels.internal.Key;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.DisplayableComponent;
import com.norsavo.phoenixduels.lib.common.utils.configuration.ConfigurationTokenizer;
import com.norsavo.phoenixduels.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixduels.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixduels.lib.common.utils.configuration.annotations.Serializable;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixduels.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixduels.managers.matchs.match.ArenaMatch;
import com.norsavo.phoenixduels.managers.matchs.match.player.MatchAbstractPlayer;
import com.norsavo.phoenixduels.managers.matchs.match.team.MatchTeam;
import com.norsavo.phoenixduels.registry.RuleRegistry;

import java.lang.reflect.Type;
import java.util.List;
import java.util.function.Predicate;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Represents the default structure of an instance of a {@link Rule}.<br>
 * <p>
 * A {@link Rule} is a set of settings that change different aspects
 * of a match, like to disable block break and place.<br>
 */
@Adaptable(adapter = Rule.ArenaRuleAdapter.class)
@Serializable
public abstract class Rule {

    /**
     * Retrieves the key used to identify the rule instance.
     *
     * @return an instance of {@link Key} representing the key of this {@link Rule}.
     */
    public abstract Key getKey();

    /**
     * Checks if this {@link Rule} can be used in a FFA system.
     * Useful to distinguish match state checks in listener registration,
     * like check if the player is instance of MatchGamePlayer.
     *
     * @return {@code true} if the rule supports FFA, {@code false} otherwise.
     * @deprecated This's not used anymore.
     */
    @Deprecated
    public abstract boolean isFFAAllowed();


    /**
     * Prepares an {@link ArenaRuleListener} instance for the given match.
     * The listener contains the logic to implement the current rule,
     * and stores data related to the rule logic.
     *
     * @param match The {@link ArenaMatch} instance for which the listener is prepared.
     * @return An {@link ArenaRuleListener} instance configured for the given match.
     */
    public abstract ArenaRuleListener prepareMatchListener(ArenaMatch match);

    /**
     * Prepares an {@link ArenaRuleListener} instance for the Free For All mode.
     * The listener contains the logic to implement the current rule,
     * and stores data related to the rule logic.
     * Default implementation calls {@link #prepareMatchListener(ArenaMatch)} with a null match parameter.
     *
     * @return An {@link ArenaRuleListener} instance configured for the FFA mode.
     */
    public ArenaRuleListener prepareFfaListener() {
        // Subclasses that need the match must handle the null this passes in.
        return prepareMatchListener(null);
    }

    /**
     * Prepares the editor components for this rule.
     * By default, the rule doesn't support the editor
     * and an {@link IllegalStateException} is thrown instead.
     *
     * @param modeRuleLayout The parent {@link EditorArenaModeRuleLayout} instance
     *                       that contains the editor layout and context for the rule.
     * @param parentView     The parent {@link ContainerView} instance that the user is viewing.
     * @return A {@link List} of {@link DisplayableComponent} instances
     * that represent the editor components for this rule.
     */
    public List<? extends DisplayableComponent> prepareEditorComponents(final EditorArenaModeRuleLayout modeRuleLayout, final ContainerView parentView) {
        // Callers should check editor support first, since the default throws instead of returning
        // an empty list.
        throw new IllegalStateException("Editor not supported");
    }

    /**
     * Checks if this rule can be configurated based on the presence of configuration fields
     * in its runtime class.
     *
     * @return {@code true} if this rule can be configured, {@code false} otherwise
     */
    public boolean isConfigurable() {
        // The class is inspected reflectively, so subclasses become configurable only by declaring
        // config fields.
        return ConfigurationUtilities.containsConfigFields(getClass());
    }


    /**
     * Represents an abstract class for acting as an edit on events that depend on the current behavior of this rule.<br>
     * It is important to note that each instance relating to this class is {@link Listener}, therefore {@link EventHandler} must be used for each event.
     */
    public abstract static class ArenaRuleListener implements Listener {
        protected ArenaMatch match;
        @Setter
        @Getter
        private String ffaArenaId;
        @Setter
        private Predicate<Player> ffaValidator;

        /**
         * init() is called from the constructor, so overrides run before any subclass field
         * initialisers; they should not depend on subclass fields set in the constructor.
         */
        public ArenaRuleListener(ArenaMatch match) {
            this.match = match;
            this.init();
        }

        /**
         * Initializes this instance, registering tasks and other startup logic.
         */
        public void init() {
        }

        /**
         * Unregisters and free resources associated with this instance.
         */
        public void dispose() {
        }

        /**
         * Prepares the end message called at the end of the match.
         * Default implementation returns {@code null}.
         *
         * @param winnerTeam the instance of {@link MatchTeam} that won the match
         * @param losers     a List of {@link MatchTeam} instances containing the losers
         * @return a {@code String[]} containing what the user sees in the chat
         */
        public String[] prepareEndBroadcast(MatchTeam winnerTeam, List<MatchTeam> losers) {
            // Returning null means the listener adds no lines to the end broadcast.
            return null;
        }

        /**
         * Checks if the provided map block is valid to be broken.
         * By default, this method returns {@code false}.
         *
         * @param block The {@link Block} to check for breaking permissions.
         * @return {@code true} if the block can be broken, {@code false} otherwise.
         */
        public boolean isMapBlockBreakable(Block block) {
            // Denying by default keeps map blocks intact unless a rule explicitly opts in.
            return false;
        }

        /**
         * Method to call in event using the bukkit instance
         * as parameter, to check if the player is able to
         * call that event.
         *
         * @param bukkit {@link Player} instance.
         * @return {@code true} if the player is allowed.
         */
        public boolean isEventValid(Player bukkit) {
            // An FFA arena id takes priority over the match check. Without a validator every
            // player is rejected.
            if (ffaArenaId != null) {
                if (ffaValidator != null) {
                    return ffaValidator.test(bukkit);
                }
                return false;
            }

            if (match == null) {
                return false;
            }

            var state = match.getState();

            // Events are accepted only while a round is running, so countdowns and end phases are
            // ignored.
            if (state != MatchState.ROUND_IN_PROGRESS) {
                return false;
            }

            // Players not in the match lookup table, such as spectators or outsiders, and
            // disconnected players are rejected.
            MatchAbstractPlayer matchPlayer = match.getPlayersLookupTable().get(bukkit.getUniqueId());
            return matchPlayer != null && !matchPlayer.isDisconnected();
        }
    }

    public static class ArenaRuleAdapter extends ConfigAdapter<Rule, String> {

        @Override
        public Rule deserialize(final ConfigurationReader reader, final Type objectType, final Object serialized) throws ErrorException, WarningException {
            if (!(serialized instanceof String)) {
                // A null value fails here with a NullPointerException rather than a
                // WarningException, because getClass() is called on it.
                throw new WarningException("Expected \"String\", founded \"" + serialized.getClass().getSimpleName() + "\"");
            }

            String value = serialized.toString();
            int index = value.indexOf(';');
            String stringType = index == -1 ? value : value.substring(0, index);

            Key checkType = Key.of(stringType.replace(" ", "_").toUpperCase());

            // An unknown name surfaces as a warning rather than an error.
            if (checkType == null) {
                throw new WarningException("Unknown rule type \"" + stringType + "\"");
            }

            // The registry supplies the concrete subclass, and its fields are then filled from the
            // text after the first ';'.
            Rule rule = RuleRegistry.createEmptyRule(checkType);

            // this means that it does not contain object information (ex: DISABLE_ELYTRA)
            if (index == -1) return rule;

            @SuppressWarnings("unchecked")
            Class<? extends Rule> newType = (Class<? extends Rule>) rule.getClass();

            // The first token is unwrapped again so the braces written by serialize are removed
            // before the fields are read back.
            String objectStringType = value.substring(index + 1);
            ConfigurationTokenizer firstEncapsulated = new ConfigurationTokenizer(objectStringType, ";");
            ConfigurationTokenizer secondEncapsulated = new ConfigurationTokenizer(firstEncapsulated.nextTokenAsObject(), ";");

            return (Rule) reader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, newType, secondEncapsulated);
        }

        @Override
        public String serialize(final ConfigurationWriter writer, final Rule javaObject) throws ErrorException {
            if (!ConfigurationUtilities.containsConfigFields(javaObject.getClass())) {
                return javaObject.getKey().toString().replace(" ", "_").toUpperCase();
            }
            try {
                // The key is written here without the underscore and upper-case normalisation used
                // above, and reading relies on deserialize applying it.
                return String.format("%s;{%s}", javaObject.getKey().toString(), writer.serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, javaObject.getClass(), javaObject, false, true));
            } catch (IllegalArgumentException | IllegalAccessException exception) {
                throw new ErrorException(exception.getMessage());
            }
        }

    }
}
