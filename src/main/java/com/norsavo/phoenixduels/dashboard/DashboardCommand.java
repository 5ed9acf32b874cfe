/*
 * Handles an admin sub-command that either asks the web dashboard for a link code or prints the
 * reporter's status. Both paths need DuelsDashboard.get() to return the active reporter. Their
 * replies are sent from callbacks handed to its WebDashboard (link and pending), not built
 * directly in execute.
 */
package com.norsavo.phoenixduels.dashboard;

import com.norsavo.phoenixduels.internal.Translations;
import com.norsavo.phoenixduels.lib.common.utils.api.dashboard.WebDashboard;
import com.norsavo.phoenixduels.registry.AdminSubCommandRegistry;

import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;

/**
 * {@code dashboard [link]} admin sub-command: shows the status of the web dashboard reporter, or
 * requests a link code for it.
 */
public class DashboardCommand implements AdminSubCommandRegistry.AdminSubCommand {

  @Override
  public void execute(CommandSender sender, String label, String[] args) {
    DuelsDashboard reporter = DuelsDashboard.get();
    // Null when DuelsDashboard.start got no WebDashboard back, or after DuelsDashboard.stop
    // cleared the reporter.
    if (reporter == null) {
      Translations.send(sender, Translations.t("dashboard.disabled"));
      return;
    }
    WebDashboard dashboard = reporter.getDashboard();

    // args[0] is this sub-command's own name, as the status line shows by echoing it after the
    // label, so the optional "link" word is args[1].
    if (args.length > 1 && "link".equalsIgnoreCase(args[1])) {
      Translations.send(sender, Translations.t("dashboard.linking"));
      dashboard.link(response -> {
        String url = WebDashboard.text(response, "url", null);
        String code = WebDashboard.text(response, "code", null);
        // A usable reply needs both url and code. If either is missing, the dashboard's last
        // recorded error is shown, or "?" when none was recorded.
        if (url == null || code == null) {
          Translations.send(
              sender, Translations.t("dashboard.link-failed", "%error%", dashboard.getLastError() == null ? "?" : dashboard.getLastError()));
          return;
        }
        // Falls back to "10" minutes when the reply carries no expiry.
        String expires = WebDashboard.text(response, "expires_in_minutes", "10");
        WebDashboard.sendClickable(
            sender, Translations.t("dashboard.link", "%url%", url, "%code%", code, "%minutes%", expires), url);
      });
      return;
    }

    // The pending callback supplies the count for %pending%. Each nested t() call is indexed [0]
    // to take its first line as a placeholder value. A last success of 0 means "never"; otherwise
    // elapsed minutes are truncated, e.g. 150000 ms gives 2.
    dashboard.pending(pending -> Translations.send(sender,
        Translations.t(
            "dashboard.status",
            "%command%",
            label + " " + args[0],
            "%state%",
            Translations.t(dashboard.isRegistered() ? "dashboard.states.connected" : "dashboard.states.waiting")[0],
            "%last%",
            dashboard.getLastSuccess() == 0
                ? Translations.t("dashboard.never")[0]
                : Translations.t("dashboard.ago", "%minutes%", TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - dashboard.getLastSuccess()))[0],
            "%pending%",
            pending,
            "%error%",
            dashboard.getLastError() == null ? Translations.t("dashboard.none")[0] : dashboard.getLastError())));
  }
}
