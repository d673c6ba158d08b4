/*
 * Turns command-line arguments into a Config using Apache Commons CLI. parse declares the options,
 * requires the token and regex, picks the operation from whichever operation flag is present, and
 * converts sort and limit into a FileDesc. On a ParseException it prints the message and the usage
 * from printHelp, then exits with status 1, so that exception never reaches the caller.
 */
package pl.zalnolor.dropbox;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class ArgsParser {

    private final String[] args;

    public ArgsParser(String[] args) {
        this.args = args;
    }

    public Config parse() {
        Options options = new Options();
        // Neither operation flag is marked required; the check that one is present happens after
        // parsing.
        Option.Builder deleteOption = Option.builder("D")
                .longOpt("delete")
                .desc("remove files from dropbox folder, use with -fr -s -l options");
        options.addOption(deleteOption.build());
        Option.Builder downloadOption = Option.builder("d")
                .longOpt("download")
                .desc("download files from dropbox folder, use with -fr -s -l options");
        options.addOption(downloadOption.build());
        Option.Builder accessTokenOption = Option.builder("T")
                .longOpt("access-token")
                .hasArg()
                .required()
                .desc("dropbox access token");
        options.addOption(accessTokenOption.build());
        Option.Builder fileRegexOption = Option.builder("R")
                .longOpt("file-regex")
                .hasArg()
                .required()
                .desc("java file regex");
        options.addOption(fileRegexOption.build());
        // optionalArg lets -s appear without a value; getOptionValue then returns null, which
        // Sort.from maps to ASC.
        Option.Builder sortOption = Option.builder("s")
                .longOpt("sort")
                .hasArg()
                .optionalArg(true)
                .desc("sort files (asc|desc)");
        options.addOption(sortOption.build());
        Option.Builder limitOption = Option.builder("l")
                .longOpt("limit")
                .hasArg()
                .desc("limit processed files");
        options.addOption(limitOption.build());
        CommandLineParser parser = new DefaultParser();
        try {
            CommandLine cmd = parser.parse(options, args);
            String accessToken = cmd.getOptionValue('T');
            String sort = cmd.getOptionValue('s');
            String limit = cmd.getOptionValue('l');
            // Operations are tried in enum order, so if both -D and -d are given, DELETE wins.
            // With neither, the thrown ParseException goes to the usage branch below.
            Operation operation = Stream.of(Operation.values())
                    .filter(o -> cmd.hasOption(o.getName()))
                    .findFirst()
                    .orElseThrow(() -> new ParseException("One of the operations should be specified"));
            // An absent -l becomes a null limit, which LimitCalculator turns into no limit. For
            // example, "-l -2" becomes -2, meaning all but the last two sorted matches.
            FileDesc fileDesc = new FileDesc(
                    cmd.getOptionValue("R"),
                    Sort.from(sort),
                    limit == null ? null : Integer.parseInt(limit)
            );
            return new Config(accessToken, operation, fileDesc);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
            printHelp(options);
        }
        // System.exit does not return, so the null below is never handed back; the language still
        // needs a return statement.
        System.exit(1);
        return null;
    }

    private void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        // Builds one usage line per operation and naming style, each starting with a newline and
        // the jar invocation, joined into one string.
        String cmdLineUsage = Stream.of(
                "-D -T <arg> -R <arg> [-s [(asc|desc)]] [-l <arg>]",
                "--delete --access-token <arg> --file-regex <arg> [--sort [(asc|desc)]] [--limit <arg>]",
                "-d -T <arg> -R <arg> [-s [(asc|desc)]] [-l <arg>]",
                "--download --access-token <arg> --file-regex <arg> [--sort [(asc|desc)]] [--limit <arg>]"
        ).map(option -> "\n  java -jar dropbox-manager.jar " + option).collect(Collectors.joining());
        // The arguments are line width 120, the usage text, a header, the options table and an
        // empty footer.
        formatter.printHelp(
                120,
                cmdLineUsage,
                "\noptions:",
                options,
                ""
        );
    }
}
