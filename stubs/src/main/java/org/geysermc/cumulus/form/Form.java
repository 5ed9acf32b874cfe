// Stand-in for Geyser's Cumulus Form: a form shown to a Bedrock player.
package org.geysermc.cumulus.form;

/**
 * Empty here, while Cumulus's Form declares title().
 */
public interface Form {
}
