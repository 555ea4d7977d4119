// Stand-in for the proxy's console sender: messages sent to it are printed on stdout.
package net.md_5.bungee.command;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import java.util.Collection;
import java.util.Collections;

public final class ConsoleCommandSender implements CommandSender {
    private static final ConsoleCommandSender INSTANCE = new ConsoleCommandSender();

    private ConsoleCommandSender() {
    }

    public static CommandSender getInstance() {
        return INSTANCE;
    }

    @Override
    public void sendMessage(String message) {
        // Prints straight to stdout with a "console <- " prefix; the real console sender logs the
        // message through the proxy logger.
        synchronized (System.out) {
            System.out.println("console <- " + message);
            System.out.flush();
        }
    }

    @Override
    public void sendMessages(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override public void sendMessage(BaseComponent... message) { sendMessage(TextComponent.toLegacyText(message)); }
    @Override public void sendMessage(BaseComponent message) { sendMessage(message.toLegacyText()); }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public Collection<String> getGroups() { return Collections.emptySet(); }
    @Override public void addGroups(String... groups) { throw new UnsupportedOperationException(); }
    @Override public void removeGroups(String... groups) { throw new UnsupportedOperationException(); }
    @Override public void setPermission(String permission, boolean value) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getPermissions() { return Collections.emptySet(); }
}
