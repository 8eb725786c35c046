/*
 * Pairs a command file name with the id of one scheduler task played from it.
 */
package me.isaac.filecommands.commands;

public class CommandTask {

	int task;
	String fileName;

	public CommandTask(String fileName, int task) {
		this.fileName = fileName;
		this.task = task;
	}
	
	
	public int getTask() {
		return task;
	}

	public String getFileName() {
		return fileName;
	}

}
