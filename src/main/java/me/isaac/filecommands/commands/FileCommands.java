/*
 * Carries out the filecommand subcommands play, stop, list and running, and offers their tab
 * completions. Playing a file schedules one delayed server task per top-level key, with the key
 * evaluated as arithmetic giving the delay in ticks, and each task dispatches that key's commands
 * from the console. Every scheduled task is recorded in the static fileTask list with its file
 * name; stop cancels and removes entries, running and tab completion read it, and a cleanup task
 * removes a play's entries later.
 */
package me.isaac.filecommands.commands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.isaac.filecommands.FileCommandsMain;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitRunnable;

public class FileCommands implements TabExecutor {

	FileCommandsMain main;

	public FileCommands(FileCommandsMain main) {
		this.main = main;
	}

	public final String command = "filecommand";
	/**
	 * Shared by every FileCommands instance; holds the tasks scheduled by play that neither stop
	 * nor a play's cleanup task has removed yet.
	 */
	static ArrayList<CommandTask> fileTask = new ArrayList<>();

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(args.length == 0) {
			if(!sender.hasPermission("filecommands.help")) {
				sender.sendMessage(ChatColor.RED + "You dont have the correct permission to run this file!");
				sender.sendMessage(ChatColor.DARK_RED + "Permission: " + "filecommands.help");
				return true;
			}else {
				sender.sendMessage("");
				sender.sendMessage(ChatColor.GRAY + "↓------- " + ChatColor.LIGHT_PURPLE + "FileCommands " + ChatColor.GRAY + "-------↓");
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "/fc play <File Name>");
				sender.sendMessage(ChatColor.GRAY + "/fc stop <File Name>");
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "/fc list");
				sender.sendMessage(ChatColor.GRAY + "/fc running");
				sender.sendMessage(ChatColor.GRAY + "↑------- " + ChatColor.LIGHT_PURPLE + "FileCommands " + ChatColor.GRAY + "-------↑");
				sender.sendMessage("");
				return true;
			}
		}
		if(args[0].equalsIgnoreCase("play")) {

			
			if(!sender.hasPermission("filecommands.play")) {
				sender.sendMessage(ChatColor.RED + "You dont have the correct permission to run this file!");
				sender.sendMessage(ChatColor.DARK_RED + "Permission: " + "filecommands.play");
				return true;
			}else {
				// The remaining arguments are joined with single spaces, so "/fc play My Song.yml"
				// gives "My Song.yml".
				String fileName = "";
				for(int i = 1; i < args.length; i++) {
					fileName += fileName.equals("") ? "" : " ";
					fileName += args[i];
				}
				if(!fileName.contains(".yml")) {sender.sendMessage(ChatColor.RED + "Is not a YAML file!"); return true;}
				// The per-file permission drops ".yml" and turns spaces into underscores, so "My
				// Song.yml" needs filecommands.play.My_Song.
				if(!sender.hasPermission("filecommands.play." + fileName.replace(".yml", "").replaceAll(" ", "_"))) {
					sender.sendMessage(ChatColor.RED + "You dont have the correct permission to run this file!");
					sender.sendMessage(ChatColor.DARK_RED + "Permission: " + "filecommands.play." + fileName.replace(".yml", "").replaceAll(" ", "_"));
					return true;
				}else {
					// Rejects missing files and names that resolve outside the plugin folder, such as
					// "../x.yml".
					File file = new File("plugins//FileCommands//" + fileName);
					if(!file.exists() || !isInsideFolder(fileName)) {
						sender.sendMessage(ChatColor.RED + "File doesnt exist!");
						return true;
					}
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "Playing file: " + fileName);

					YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
					
					// totalTime adds every key's delay, so for ExampleLoop.yml it is 0 + 20 + 40 +
					// 59 + 60 = 179 ticks.
					long totalTime = 0;
					List<CommandTask> played = new ArrayList<>();
					
					for(String timeStr : yaml.getKeys(false)) {
						// The cast truncates toward zero, so a key "10 / 3" waits 3 ticks; a key
						// eval cannot parse throws a RuntimeException out of onCommand, leaving
						// tasks scheduled before it in place.
						long time = (long) FileCommandsMain.eval(timeStr);
						totalTime += time;
						
						int task = Bukkit.getScheduler().scheduleSyncDelayedTask(main, new Runnable() {
							@Override
							public void run() {
								// The list is read when the task fires, but from the configuration
								// loaded at play time, so edits to the file after playing do not
								// change this run.
								List<String> commands = yaml.getStringList(timeStr);

								for(String command : commands) {
									if(command.equals("break")) continue;
									Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
								}
							}
						}, time);
						// Each task goes into the shared list, for stop and running, and into
						// played, so the cleanup below removes only this play's entries.
						CommandTask commandTask = new CommandTask(fileName, task);
						fileTask.add(commandTask);
						played.add(commandTask);
					}
					
					// Removes the entries this play added; a later play of the same file keeps its own.
					new BukkitRunnable(){
						public void run() {
							for(Iterator<CommandTask> itr = fileTask.iterator(); itr.hasNext();) {
								CommandTask task = itr.next();
								// contains uses equals, which CommandTask does not override, so
								// this matches these exact objects and not other entries with the
								// same file name.
								if(played.contains(task)) {
									itr.remove();
								}
							}
						}
					}.runTaskLater(this.main, totalTime);

					return true;
				}
			}

		}else if(args[0].equalsIgnoreCase("stop")) {
			if(!sender.hasPermission("filecommands.stop")) {
				sender.sendMessage(ChatColor.RED + "You dont have the correct permission to run this file!");
				sender.sendMessage(ChatColor.DARK_RED + "Permission: " + "filecommands.stop");
				return true;
			}else {
				// With no file name every recorded task is cancelled, whatever file it came from.
				if(args.length == 1) {
					// Cancels the tasks, then drops their entries.
					for(CommandTask tasks : fileTask) {
						Bukkit.getScheduler().cancelTask(tasks.getTask());
					}
					fileTask.clear();
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "Stopping all files!");
					
					return true;
				}else {
					String fileName = "";
					for(int i = 1; i < args.length; i++) {
						fileName += fileName.equals("") ? "" : " ";
						fileName += args[i];
					}
					if(!fileName.contains(".yml")) {sender.sendMessage(ChatColor.RED + "Is not a YAML file!"); return true;}

					// The file must have a recorded task before the per-file permission is
					// checked, so a file that is not playing gets "File is not playing." even
					// without that permission.
					boolean containsFileName = false;
					for(CommandTask tasks : fileTask) {
						if(tasks.getFileName().equals(fileName)) {
							containsFileName = true;
						}
					}

					if(!containsFileName) {
						sender.sendMessage(ChatColor.RED + "File is not playing.");
						return true;
					}
					if(!sender.hasPermission("filecommands.stop." + fileName.replace(".yml", "").replaceAll(" ", "_"))) {
						sender.sendMessage(ChatColor.RED + "You dont have the correct permission to run this file!");
						sender.sendMessage(ChatColor.DARK_RED + "Permission: " + "filecommands.stop." + fileName.replace(".yml", "").replaceAll(" ", "_"));
						return true;
					}else {
						// Removing through the iterator avoids the ConcurrentModificationException
						// that removing from the list inside a for-each loop would raise.
						for(Iterator<CommandTask> itr = fileTask.iterator(); itr.hasNext();) {
							CommandTask task = itr.next();
							if(!task.getFileName().equals(fileName)) continue;
							Bukkit.getScheduler().cancelTask(task.getTask());

							itr.remove();
						}
						sender.sendMessage(ChatColor.LIGHT_PURPLE + "Stopping File: " + fileName);
						return true;
					}
				}

			}
		}else if(args[0].equals("list")) {
			if(!sender.hasPermission("filecommands.list")) {
				sender.sendMessage(ChatColor.RED + "You dont have the correct permission to run this file!");
				sender.sendMessage(ChatColor.DARK_RED + "Permission: " + "filecommands.list");
				return true;
			}else {
				if(args.length == 1) {
					// The folder is created on demand so listFiles has a directory to read; every
					// entry is shown, not only .yml files, with colours alternating line by line.
					File folder = new File("plugins//FileCommands//");
					if(!folder.exists()) {
						folder.mkdirs();
					}
					File[] files = folder.listFiles();
					boolean color = true;
					sender.sendMessage("");
					sender.sendMessage(ChatColor.GRAY + "↓-------" + ChatColor.LIGHT_PURPLE + " Files " + ChatColor.GRAY + "-------↓");
					for(File file : files) {
						if(color) {
							sender.sendMessage(ChatColor.LIGHT_PURPLE + file.getName());
							color = false;
						}else {
							sender.sendMessage(ChatColor.GRAY +file.getName());
							color = true;
						}
					}
					sender.sendMessage(ChatColor.GRAY + "↑-------" + ChatColor.LIGHT_PURPLE + " Files " + ChatColor.GRAY + "-------↑");
					sender.sendMessage("");
					return true;
				}else {
					String fileName = "";
					for(int i = 1; i < args.length; i++) {
						fileName += fileName.equals("") ? "" : " ";
						fileName += args[i];
					}
					if(!fileName.contains(".yml")) {sender.sendMessage(ChatColor.RED + "Is not a YAML file!"); return true;}
					
					File file = new File("plugins//FileCommands//" + fileName);

					YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
					
					if(!file.exists() || !isInsideFolder(fileName)) {
						sender.sendMessage(ChatColor.RED + "File doesnt exist!");
						return true;
					}
					sender.sendMessage("");
					sender.sendMessage(ChatColor.GRAY + "↓------- " + ChatColor.LIGHT_PURPLE + fileName + " Configuration " + ChatColor.GRAY + "-------↓");
					
					// getKeys(true) walks nested keys as well, so a section key is printed with no
					// commands under it, since getStringList gives an empty list for a key that
					// holds no list.
					for(String str : yaml.getKeys(true)) {
						sender.sendMessage(ChatColor.DARK_PURPLE + str);
						yaml.getStringList(str).forEach(command -> {
							sender.sendMessage(ChatColor.LIGHT_PURPLE + "- " + command);
						});
					}
					sender.sendMessage(ChatColor.GRAY + "↑------- " + ChatColor.LIGHT_PURPLE + fileName + " Configuration " + ChatColor.GRAY + "-------↑");
					sender.sendMessage("");
					
					return true;
				}
			}
		}else if(args[0].equalsIgnoreCase("running")) {
			if(!sender.hasPermission("filecommands.running")) {
				sender.sendMessage(ChatColor.RED + "You dont have the correct permission to run this file!");
				sender.sendMessage(ChatColor.DARK_RED + "Permission: " + "filecommands.running");
				return true;
			}else {
				File folder = new File("plugins//FileCommands//");
				if(!folder.exists()) {
					folder.mkdirs();
				}
				sender.sendMessage("");
				sender.sendMessage(ChatColor.GRAY + "↓-------" + ChatColor.LIGHT_PURPLE + " Files Running " + ChatColor.GRAY + "-------↓");
				ArrayList<String> tasksRunning = new ArrayList<String>();
				
				// Each file name appears once, in the order its first task sits in fileTask.
				for(CommandTask tasks : fileTask) {
					if(!tasksRunning.contains(tasks.getFileName())) {
						tasksRunning.add(tasks.getFileName());
					}
				}
				boolean color = true;
				for(String filesRunning : tasksRunning) {
					
					if(color) {
						sender.sendMessage(ChatColor.LIGHT_PURPLE + filesRunning);
						color = false;
					}else {
						sender.sendMessage(ChatColor.GRAY + filesRunning);
						color = true;
					}
				}
				sender.sendMessage(ChatColor.GRAY + "↑-------" + ChatColor.LIGHT_PURPLE + " Files Running " + ChatColor.GRAY + "-------↑");
				sender.sendMessage("");
				return true;

			}
		}

		return true;
	}

	private static boolean isInsideFolder(String fileName) {
		try {
			// The appended separator keeps a sibling folder from passing: "../FileCommands2/a.yml"
			// resolves to a path that starts with the folder's name but not with the folder plus a
			// separator. If canonical paths cannot be built, the name counts as outside.
			String base = new File("plugins//FileCommands//").getCanonicalPath() + File.separator;
			return new File("plugins//FileCommands//" + fileName).getCanonicalPath().startsWith(base);
		} catch(IOException e) {
			return false;
		}
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		List<String> list = new ArrayList<String>();
		if(args.length == 1) {
			if(sender.hasPermission("filecommands.play")) {
				list.add("play");
			}
			if(sender.hasPermission("filecommands.stop")) {
				list.add("stop");
			}
			if(sender.hasPermission("filecommands.list")) {
				list.add("list");
			}
			if(sender.hasPermission("filecommands.running")) {
				list.add("running");
			}
			
		}else if(args.length == 2) {
			if(args[0].equalsIgnoreCase("stop")) {
				for(CommandTask tasks : fileTask) {
					if(!list.contains(tasks.getFileName())) {
						list.add(tasks.getFileName());
					}
				}
				return list;
			}else if(args[0].equals("play") || args[0].equalsIgnoreCase("list")){
				
				File folder = new File("plugins//FileCommands//");
				if(!folder.exists()) {
					folder.mkdirs();
				}
				File[] files = folder.listFiles();
				for(File file : files) {
					if(file.getName().contains(".yml")) {
						if(args[0].equalsIgnoreCase("play")) {
							if(sender.hasPermission("filecommands.play." + file.getName().replace(".yml", "").replaceAll(" ", "_"))) {
								list.add(file.getName());
							}
							
						}else if(args[0].equals("stop")) {
							if(!sender.hasPermission("filecommands.stop." + file.getName().replace(".yml", "").replaceAll(" ", "_"))) {
							}
						}else {
							list.add(file.getName());
						}
					}
				}
				return list;
			}
		}
		return list;
	}
}
