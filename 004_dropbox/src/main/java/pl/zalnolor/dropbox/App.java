/*
 * Entry point: parses the arguments, builds the chosen action and runs it on the file description.
 */
package pl.zalnolor.dropbox;

public class App {
    public static void main(String[] args) {
        ArgsParser argsParser = new ArgsParser(args);
        Config config = argsParser.parse();
        Action action = config.getAction();
        action.execute(config.getFileDesc());
    }
}
