/*
 * Runs shell commands and checks whether the device is rooted. exec2 starts one shell, "su" for
 * root or "sh" otherwise, writes each non-null command as a line followed by "exit", waits for the
 * shell to end, and can then read all of stdout and stderr. isRooted probes a fixed list of su
 * paths, then asks the shell where su is; a path counts only when hasSuPermission sees an execute
 * or setuid bit in its listing. Errors go to ErrorReporter2 instead of the caller.
 */
package app.player;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class RootUtils {

    /**
     * An exit code of -1 with null messages means nothing ran or the run failed before the shell
     * ended; both messages are null whenever output was not requested.
     */
    public static class CommandResult {

        public int exitCode;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.exitCode = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * Single-command form of exec2 with the same result rules.
     */
    public static CommandResult exec3(String command, boolean isRoot, boolean getOutput) {
        return exec2(new String[]{command}, isRoot, getOutput);
    }

    public static CommandResult exec2(String[] commands, boolean isRoot, boolean getOutput) {
        StringBuilder sbSuccess;
        StringBuilder sbError;

        // start to run command
        if (commands != null) {
            if (commands.length != 0) {
                DataOutputStream os = null;
                BufferedReader successResult = null;
                BufferedReader errorResult = null;
                Process process = null;
                // Stays -1 if the shell cannot be started or waitFor throws, so the result signals
                // failure.
                int i = -1;
                sbSuccess = null;
                sbError = null;
                try {
                    process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
                    os = new DataOutputStream(process.getOutputStream());
                    for (String command : commands) {
                        if (command != null) {
                            os.write(command.getBytes());
                            os.writeBytes("\n");
                            os.flush();
                        }
                    }
                    // Without "exit" the shell would keep waiting for input and waitFor would
                    // never return.
                    os.writeBytes("exit\n");
                    os.flush();
                    i = process.waitFor();
                    if (getOutput) {
                        sbSuccess = new StringBuilder();
                        sbError = new StringBuilder();
                        successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        while (true) {
                            // Lines are appended without separators, so output "a\nb" is stored as
                            // "ab".
                            String line = successResult.readLine();
                            if (line == null) {
                                break;
                            }
                            sbSuccess.append(line);
                        }
                        while (true) {
                            String line = errorResult.readLine();
                            if (line == null) {
                                break;
                            }
                            sbError.append(line);
                        }
                    }
                } catch (IOException e2 ) {
                    ErrorReporter2.report(e2);
                } catch (Exception e3) {
                    ErrorReporter2.report(e3);
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (successResult != null) {
                            successResult.close();
                        }
                        if (errorResult != null) {
                            errorResult.close();
                        }
                    } catch (IOException e5) {
                        ErrorReporter2.report(e5);
                    }
                    // destroy ends the shell if it is still alive, e.g. when an exception struck
                    // before waitFor.
                    if (process != null) {
                        process.destroy();
                    }
                }
                CommandResult commandResult = new CommandResult(i, sbSuccess == null ? null : sbSuccess.toString(), sbError == null ? null : sbError.toString());
                return commandResult;
            }
        }
        // A null or empty command array runs nothing and returns the failure result.
        return new CommandResult(-1, null, null);
    }

    /**
     * Lists the file with "ls -l" and reads the first line; in a mode string such as "-rwsr-xr-x",
     * index 3 is the owner execute slot, where 's' means setuid plus execute. No output, a short
     * line, or any error gives false.
     */
    public static boolean hasSuPermission(String su) {
        Process exec = null;
        boolean is_su = false;
        BufferedReader in = null;
        try {
            exec = Runtime.getRuntime().exec("ls -l " + su);
            in = new BufferedReader(new InputStreamReader(exec.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                // owner execute bit, or setuid
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x') {
                    is_su = true;
                }
            }
        } catch (IOException e3) {
            ErrorReporter2.report(e3);
        } catch (Exception e5) {
            ErrorReporter2.report(e5);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e7) {
                ErrorReporter2.report(e7);
            }
            if (exec != null) {
                exec.destroy();
            }
        }
        return is_su;
    }

    /**
     * Whether device is rooted.
     *
     * @return Root state.
     */
    @WorkerThread
    public static boolean isRooted() {
        // Marked for worker threads because it spawns processes and blocks until they finish.
        boolean exist = false;
        for (String s : new String[]{"/su/bin/su", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"}) {
            // The first existing path with the bit returns true at once, so no further paths or
            // commands are tried.
            if (new File(s).exists() && hasSuPermission(s)) {
                return true;
            }
        }

        // "which su" prints the path of su found on the shell's PATH and exits with 0 only when it
        // was found.
        CommandResult commandResult = exec3("which su", false, true);
        // successMsg is that path with line breaks removed, passed straight to hasSuPermission for
        // the same bit check.
        if (commandResult.exitCode == 0 && !TextUtils.isEmpty(commandResult.successMsg) && hasSuPermission(commandResult.successMsg)) {
            exist = true;
        }
        return exist;
    }
}
