package me.isaac.filecommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.StandInServer;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Loads the plug-in through its plugin.yml on the stand-in server, runs /fc as a player or the
 * console, and advances the scheduler tick by tick.
 */
public class FileCommandsTest {

	/**
	 * Relative to the working directory, where the plug-in keeps its example files.
	 */
	static final File folder = new File("plugins/FileCommands");
	/** A file of two keys, so two entries while it plays. */
	static final String A = "20:\n- broadcast from A\n40:\n- broadcast again\n";
	/**
	 * Collects everything printed to System.out, which is where the console sender and broadcasts
	 * write.
	 */
	final ByteArrayOutputStream console = new ByteArrayOutputStream();
	/**
	 * Kept so stop can restore standard output.
	 */
	final PrintStream out = System.out;

	/** A player: a sender with the given permissions that keeps its messages. */
	static class Player implements CommandSender {
		/**
		 * Set.of throws on a duplicate or null permission, so each one must be given once.
		 */
		final Set<String> permissions;
		/**
		 * Messages in the order the plug-in sent them; the tests index into this list.
		 */
		final List<String> messages = new ArrayList<>();

		Player(String... permissions) {
			this.permissions = Set.of(permissions);
		}

		public void sendMessage(String message) {
			messages.add(message);
		}

		public boolean hasPermission(String permission) {
			return permissions.contains(permission);
		}
	}

	@Before
	public void start() throws Exception {
		// Each load creates a new plug-in instance and reregisters its commands over the earlier
		// ones in the shared map.
		StandInServer.load(getClass().getClassLoader());
		// Autoflush with UTF-8, so the § colour codes read back exactly as sent.
		System.setOut(new PrintStream(console, true, StandardCharsets.UTF_8));
	}

	@After
	public void stop() {
		// Leaves nothing playing, and lets the cleanup tasks of earlier plays run.
		fc(Bukkit.getConsoleSender(), "stop");
		tick(300);
		System.setOut(out);
	}

	static void fc(CommandSender sender, String args) {
		// The stub splits on single spaces, so "play My File.yml" reaches the plug-in as play, My,
		// File.yml; an empty args gives "fc " and no arguments at all, since split drops trailing
		// empty strings.
		Bukkit.dispatchCommand(sender, "fc " + args);
	}

	static void tick(int ticks) {
		// Each call moves the scheduler one tick forward and runs the tasks that are now due.
		for(int i = 0; i < ticks; i++) Bukkit.getScheduler().tick();
	}

	static void write(String name, String yaml) throws IOException {
		// Overwrites any existing file, and needs the folder to exist, which loading the plug-in
		// in start ensures.
		Files.writeString(new File(folder, name).toPath(), yaml);
	}

	/** What the console received since the last call. */
	String console() {
		String text = console.toString(StandardCharsets.UTF_8);
		// Resetting makes each call return only the text printed since the previous one.
		console.reset();
		return text;
	}

	@Test
	public void enableWritesTheExamplesOnlyWhereMissing() throws Exception {
		// listFiles gives null when the folder is missing; start has already created it.
		for(File file : folder.listFiles()) file.delete();
		folder.delete();
		// Loading with the folder gone makes the plug-in write both examples again.
		StandInServer.load(getClass().getClassLoader());
		YamlConfiguration example = YamlConfiguration.loadConfiguration(new File(folder, "Example.yml"));
		assertEquals(List.of("20", "60"), new ArrayList<>(example.getKeys(false)));
		assertEquals(List.of("broadcast First command", "broadcast Second command"), example.getStringList("20"));
		assertEquals(List.of("fc play ExampleLoop.yml"), example.getStringList("60"));
		YamlConfiguration loop = YamlConfiguration.loadConfiguration(new File(folder, "ExampleLoop.yml"));
		// Keys stay in file order and as text, including arithmetic ones such as "20 * 3 - 1".
		assertEquals(List.of("0", "20", "20 * 2", "20 * 3 - 1", "20 * 3"), new ArrayList<>(loop.getKeys(false)));
		assertEquals(List.of("break"), loop.getStringList("20 * 3 - 1"));
		assertEquals(List.of("broadcast 0", "fc play ExampleLoop.yml"), loop.getStringList("20 * 3"));

		write("Example.yml", "5:\n- broadcast edited\n");
		// A second load must leave the edited file as it is.
		StandInServer.load(getClass().getClassLoader());
		assertEquals("5:\n- broadcast edited\n", Files.readString(new File(folder, "Example.yml").toPath()));
	}

	@Test
	public void helpNeedsItsPermission() {
		Player player = new Player("filecommands.help");
		fc(player, "");
		assertTrue(player.messages.contains(ChatColor.LIGHT_PURPLE + "/fc play <File Name>"));
		Player stranger = new Player();
		// Reaches /fc through an alias declared in plugin.yml; the denial is the second message.
		Bukkit.dispatchCommand(stranger, "filecommand");
		assertEquals(ChatColor.DARK_RED + "Permission: filecommands.help", stranger.messages.get(1));
	}

	@Test
	public void playDispatchesEachListAsTheConsoleAtItsTick() throws Exception {
		write("My File.yml", "0:\n- broadcast zero\n20 * 2:\n- broadcast forty\n- break\n- broadcast forty again\n1+2:\n- fc running\n");
		// The per-file permission drops the extension and turns spaces into underscores: "My
		// File.yml" becomes My_File.
		Player player = new Player("filecommands.play", "filecommands.play.My_File");
		fc(player, "play My File.yml");
		assertEquals(List.of(ChatColor.LIGHT_PURPLE + "Playing file: My File.yml"), player.messages);
		// Nothing runs in the tick that scheduled it, so the key 0 list waits for the first tick.
		assertEquals("", console());
		tick(1);
		assertEquals("zero\n", console());
		// Ticks 2 and 3; key "1+2" evaluates to 3, so "fc running" runs and names the playing
		// file.
		tick(2);
		assertTrue(console().contains("My File.yml"));
		tick(36);
		assertEquals("", console());
		// Tick 40 is "20 * 2"; the ticks so far are 1 + 2 + 36 + 1 = 40.
		tick(1);
		assertEquals("forty\nforty again\n", console());
		assertEquals(1, player.messages.size());
	}

	@Test
	public void playRefusesOtherFilesAndMissingPermissions() {
		fc(Bukkit.getConsoleSender(), "play notes.txt");
		fc(Bukkit.getConsoleSender(), "play ../x.yml");
		// Console messages arrive on System.out, one line each.
		assertEquals(ChatColor.RED + "Is not a YAML file!\n" + ChatColor.RED + "File doesnt exist!\n", console());
		Player player = new Player("filecommands.play");
		fc(player, "play My File.yml");
		assertEquals(ChatColor.DARK_RED + "Permission: filecommands.play.My_File", player.messages.get(1));
	}

	@Test
	public void stopOneFileLeavesTheOthersPlaying() throws Exception {
		write("A.yml", A);
		write("B.yml", "20:\n- broadcast from B\n");
		fc(Bukkit.getConsoleSender(), "play A.yml");
		fc(Bukkit.getConsoleSender(), "play B.yml");
		Player player = new Player("filecommands.stop", "filecommands.stop.A");
		fc(player, "stop A.yml");
		// A file that was already stopped is reported as not playing.
		fc(player, "stop A.yml");
		assertEquals(List.of(ChatColor.LIGHT_PURPLE + "Stopping File: A.yml", ChatColor.RED + "File is not playing."), player.messages);
		console();
		// Only B's key 20 list runs; A's lists at 20 and 40 were cancelled.
		tick(20);
		assertEquals("from B\n", console());
	}

	@Test
	public void stopAllStopsEveryFile() throws Exception {
		write("A.yml", A);
		fc(Bukkit.getConsoleSender(), "play A.yml");
		fc(Bukkit.getConsoleSender(), "play Example.yml");
		fc(Bukkit.getConsoleSender(), "stop");
		console();
		fc(Bukkit.getConsoleSender(), "running");
		tick(100);
		assertFalse(console().contains(".yml"));
	}

	@Test
	public void listShowsTheFilesAndOneFilesCommands() {
		Player player = new Player("filecommands.list");
		fc(player, "list");
		assertTrue(player.messages.contains(ChatColor.LIGHT_PURPLE + "Example.yml") || player.messages.contains(ChatColor.GRAY + "Example.yml"));
		player.messages.clear();
		fc(player, "list ExampleLoop.yml");
		// The lines after a key's line are that key's commands.
		int key = player.messages.indexOf(ChatColor.DARK_PURPLE + "20 * 3");
		assertEquals(List.of(ChatColor.LIGHT_PURPLE + "- broadcast 0", ChatColor.LIGHT_PURPLE + "- fc play ExampleLoop.yml"), player.messages.subList(key + 1, key + 3));
		fc(player, "list nope.yml");
		assertEquals(ChatColor.RED + "File doesnt exist!", player.messages.get(player.messages.size() - 1));
	}

	@Test
	public void runningListsEachPlayingFileOnce() throws Exception {
		write("A.yml", A);
		fc(Bukkit.getConsoleSender(), "play A.yml");
		fc(Bukkit.getConsoleSender(), "play Example.yml");
		Player player = new Player("filecommands.running");
		fc(player, "running");
		// Messages 2 and 3 are the two playing files; no tick has passed, so ExampleLoop has not
		// started yet.
		assertEquals(List.of(ChatColor.LIGHT_PURPLE + "A.yml", ChatColor.GRAY + "Example.yml"), player.messages.subList(2, 4));
		assertEquals(6, player.messages.size());
	}

	@Test
	public void tabCompletesSubcommandsAndFiles() throws Exception {
		write("notes.txt", "");
		Player player = new Player("filecommands.play", "filecommands.play.Example", "filecommands.list");
		// An empty first word completes only the subcommands that the player has permission for.
		assertEquals(List.of("play", "list"), complete(player, ""));
		// Only files whose per-file permission the player holds are offered, and only .yml files.
		assertEquals(List.of("Example.yml"), complete(player, "play", ""));
		assertFalse(complete(player, "list", "").contains("notes.txt"));
		write("A.yml", A);
		fc(Bukkit.getConsoleSender(), "play A.yml");
		// stop completes with the files that are playing.
		assertEquals(List.of("A.yml"), complete(player, "stop", ""));
	}

	static List<String> complete(CommandSender sender, String... args) {
		return Bukkit.getPluginCommand("fc").tabComplete(sender, "fc", args);
	}

	@Test
	public void evalFollowsArithmeticRules() {
		assertEquals(14, FileCommandsMain.eval("2 + 3 * 4"), 0);
		assertEquals(20, FileCommandsMain.eval("(2 + 3) * 4"), 0);
		// Powers group to the right: 2^(3^2) = 2^9 = 512; a leading minus applies after the power,
		// so -2^2 is -4.
		assertEquals(512, FileCommandsMain.eval("2^3^2"), 0);
		assertEquals(-4, FileCommandsMain.eval("-2^2"), 0);
		// A function takes the next factor only: sqrt(4) * 4 = 8. Angles are in degrees.
		assertEquals(8, FileCommandsMain.eval("sqrt 4*4"), 0);
		assertEquals(1, FileCommandsMain.eval("sin 90"), 1e-9);
		assertEquals(-1, FileCommandsMain.eval("cos 180"), 1e-9);
		assertEquals(1, FileCommandsMain.eval("tan 45"), 1e-9);
		assertEquals(59, FileCommandsMain.eval("20 * 3 - 1"), 0);
	}

	@Test
	public void evalRejectsWhatItCannotRead() {
		// An unknown function name, two numbers with no operator between them, and empty text must
		// each throw.
		assertThrows(RuntimeException.class, () -> FileCommandsMain.eval("foo 2"));
		assertThrows(RuntimeException.class, () -> FileCommandsMain.eval("2 3"));
		assertThrows(RuntimeException.class, () -> FileCommandsMain.eval(""));
	}
}
