package org.bukkit.command;

/** Stand-in for the Bukkit API type of this name: only the members the plugin calls. */
public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
