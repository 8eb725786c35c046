/*
 * Sets up the plugin: on enable it writes two sample command files into plugins/FileCommands when
 * they are missing, then makes one FileCommands instance both the executor and the tab completer
 * for filecommand. Each sample file maps a tick-delay key, which may be arithmetic text such as
 * "20 * 2", to a list of console commands. The static eval method turns such keys into numbers
 * when a file is played.
 */
package me.isaac.filecommands;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.isaac.filecommands.commands.FileCommands;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class FileCommandsMain extends JavaPlugin{
	
	File file = new File("plugins//FileCommands//Example.yml");
	YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
	
	File loop = new File("plugins//FileCommands//ExampleLoop.yml");
	YamlConfiguration yamlLoop = YamlConfiguration.loadConfiguration(loop);
	
	public void onEnable() {
		
		if(!file.exists()) {
			try {
				file.createNewFile();
			}catch(IOException e) {}
			List<String> commands = new ArrayList<>();
			List<String> otherCommands = new ArrayList<>();
			
			commands.add("broadcast First command");
			commands.add("broadcast Second command");
			otherCommands.add("fc play ExampleLoop.yml");
			// Example.yml runs two broadcasts at tick 20, and at tick 60 starts ExampleLoop.yml
			// through this plugin's own play subcommand.
			yaml.set("20", commands);
			yaml.set("60", otherCommands);
			try {
				yaml.save(file);
			} catch (IOException e) {}
		}
		
		if(!loop.exists()) {
			try {
				loop.createNewFile();
			}catch(IOException e) {}
			List<String> start = new ArrayList<>();
			List<String> start2 = new ArrayList<>();
			List<String> start3 = new ArrayList<>();
			List<String> breakList = new ArrayList<>();
			List<String> loop = new ArrayList<>();
			
			start.add("broadcast 3");
			start2.add("broadcast 2");
			start3.add("broadcast 1");
			breakList.add("break");
			loop.add("broadcast 0");
			loop.add("fc play ExampleLoop.yml");
			
			
			// ExampleLoop.yml counts down 3, 2, 1 at ticks 0, 20 and 40, and at tick 60 broadcasts
			// 0 and plays itself again, so it repeats every 60 ticks until stopped; the "break"
			// entry at tick 59 is skipped when dispatched.
			yamlLoop.set("0", start);
			yamlLoop.set("20", start2);
			yamlLoop.set("20 * 2", start3);
			yamlLoop.set("20 * 3 - 1", breakList);
			yamlLoop.set("20 * 3", loop);
			try {
				// The local list named loop hides the File field, so this.loop is needed to reach
				// the file.
				yamlLoop.save(this.loop);
			} catch (IOException e) {}
		}
		
		
		registerCommands();
	}
	
	public void onDisable() {
		
	}

	private void registerCommands() {
		
		FileCommands commands = new FileCommands(this);
		
		this.getCommand("filecommand").setExecutor(commands);
		
		this.getCommand("filecommand").setTabCompleter(commands);
	}
	
	
	// Evaluates a simple arithmetic expression (used for the tick keys in the files)
	public static double eval(final String str) {
		// Recursive descent with one character of lookahead: an expression is terms joined by + or
		// -, a term is factors joined by * or /, and a factor is a signed factor, a bracketed
		// expression, a number, or a lowercase function applied to the next factor, optionally
		// raised with ^.
		return new Object() {
			int pos = -1, ch;

			void nextChar() {
				ch = (++pos < str.length()) ? str.charAt(pos) : -1;
			}

			boolean eat(int charToEat) {
				while (ch == ' ')
					nextChar();
				if (ch == charToEat) {
					nextChar();
					return true;
				}
				return false;
			}

			double parse() {
				nextChar();
				double x = parseExpression();
				if (pos < str.length())
					throw new RuntimeException("Unexpected: " + (char) ch);
				return x;
			}

			// Example "20 * 3 - 1": parseTerm gives 20 * 3 = 60, then eat('-') takes the next
			// term, 1, giving 59.
			double parseExpression() {
				double x = parseTerm();
				for (;;) {
					if (eat('+'))
						x += parseTerm();
					else if (eat('-'))
						x -= parseTerm();
					else
						return x;
				}
			}

			double parseTerm() {
				double x = parseFactor();
				for (;;) {
					if (eat('*'))
						x *= parseFactor();
					else if (eat('/'))
						x /= parseFactor();
					else
						return x;
				}
			}

			// Because ^ takes its exponent from parseFactor, powers group right to left and bind
			// tighter than a leading minus: "2^3^2" is 2^9 = 512 and "-2^2" is -4.
			double parseFactor() {
				if (eat('+'))
					return parseFactor();
				if (eat('-'))
					return -parseFactor();

				double x;
				int startPos = this.pos;
				if (eat('(')) {
					x = parseExpression();
					eat(')');
				} else if ((ch >= '0' && ch <= '9') || ch == '.') {
					while ((ch >= '0' && ch <= '9') || ch == '.')
						nextChar();
					x = Double.parseDouble(str.substring(startPos, this.pos));
				} else if (ch >= 'a' && ch <= 'z') {
					while (ch >= 'a' && ch <= 'z')
						nextChar();
					String func = str.substring(startPos, this.pos);
					// The argument is the next factor, so "sqrt 16" and "sqrt(16)" both give 4;
					// sin, cos and tan read it in degrees.
					x = parseFactor();
					if (func.equals("sqrt"))
						x = Math.sqrt(x);
					else if (func.equals("sin"))
						x = Math.sin(Math.toRadians(x));
					else if (func.equals("cos"))
						x = Math.cos(Math.toRadians(x));
					else if (func.equals("tan"))
						x = Math.tan(Math.toRadians(x));
					else
						throw new RuntimeException("Unknown function: " + func);
				} else {
					throw new RuntimeException("Unexpected: " + (char) ch);
				}

				if (eat('^'))
					x = Math.pow(x, parseFactor());

				return x;
			}
		}.parse();
	}


}
