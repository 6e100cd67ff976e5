package net.quarovo.apexintegration.modules.memory;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.Locale;
import java.util.Optional;

import net.quarovo.apexintegration.ServerIntegrationMod;

/**
 * Reads the JVM memory settings of the current process and decides whether the user should be
 * warned about running with insufficient memory.
 *
 * <p>A warning is raised when the configured max heap ({@code -Xmx}) is below the recommended 4G.
 */
public class MemoryChecker {

    /** The recommended minimum max-heap in megabytes, threshold for the low-memory warning. */
    public static final long RECOMMENDED_XMX_MB = 4096L;

    private static final long MB = 1024L * 1024L;

    public record Result(MemoryWarningType type, long xmxMb) {
    }

    /**
     * Runs the memory check and returns a warning result if the max heap is known and too low.
     */
    public static Optional<Result> check() {
        long xmxMb = getXmxMb();
        // A value of 0 or less means the heap size is unknown, and no warning is raised. Example:
        // -Xmx2G gives 2048, which is below 4096, so the result is XMX_LOW with 2048.
        boolean xmxLow = xmxMb > 0 && xmxMb < RECOMMENDED_XMX_MB;

        if (xmxLow) {
            return Optional.of(new Result(MemoryWarningType.XMX_LOW, xmxMb));
        }

        return Optional.empty();
    }

    /**
     * Resolves the max heap size in megabytes, preferring the {@code -Xmx} JVM argument and
     * falling back to {@link Runtime#maxMemory()}. Returns -1 if it cannot be determined.
     */
    private static long getXmxMb() {
        long fromArgs = parseJvmArgMb("-Xmx");

        if (fromArgs > 0) {
            return fromArgs;
        }

        long max = Runtime.getRuntime().maxMemory();

        // maxMemory returns Long.MAX_VALUE when there is no limit. That case is reported as
        // unknown (-1) rather than as a huge size.
        return max == Long.MAX_VALUE ? -1 : max / MB;
    }

    /**
     * Total physical memory the OS reports, in megabytes. Returns -1 if unavailable.
     */
    public static long getTotalMb() {
        try {
            if (!(ManagementFactory.getOperatingSystemMXBean() instanceof OperatingSystemMXBean os)) {
                return -1;
            }

            long total = os.getTotalMemorySize();

            // Division truncates to whole megabytes, e.g. 17179869184 bytes gives 16384.
            return total > 0 ? total / MB : -1;
        } catch (Throwable t) {
            // Any failure, errors included, is logged and turned into -1 instead of propagating.
            ServerIntegrationMod.getLogger().warn("Failed to read the total memory", t);
            return -1;
        }
    }

    /** Finds the last configured value for a memory JVM argument prefix and converts it to megabytes. */
    private static long parseJvmArgMb(String prefix) {
        long result = -1;

        try {
            // Each valid match overwrites the previous one, so the last usable -Xmx counts. Values
            // that cannot be parsed keep the earlier result.
            for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
                if (arg.startsWith(prefix)) {
                    long parsed = parseMemoryValueMb(arg.substring(prefix.length()));

                    if (parsed > 0) {
                        result = parsed;
                    }
                }
            }
        } catch (Throwable t) {
            ServerIntegrationMod.getLogger().warn("Failed to read JVM arguments for {}", prefix, t);
        }

        return result;
    }

    /** Parses a memory value such as {@code 2048M}, {@code 8g}, or {@code 1048576} into megabytes. */
    private static long parseMemoryValueMb(String value) {
        // A bare "-Xmx" with nothing after it is rejected here, before charAt would throw.
        if (value.isEmpty()) {
            return -1;
        }

        value = value.toLowerCase(Locale.ROOT);

        long multiplier = 1;
        // With no unit letter the value is read as bytes (multiplier 1). Any other letter, such as
        // "x", gives -1.
        char suffix = value.charAt(value.length() - 1);

        if (!Character.isDigit(suffix)) {
            multiplier = switch (suffix) {
                case 'k' -> 1024L;
                case 'm' -> MB;
                case 'g' -> 1024L * MB;
                case 't' -> 1024L * 1024L * MB;
                default -> -1L;
            };

            if (multiplier < 0) {
                return -1;
            }

            value = value.substring(0, value.length() - 1);
        }

        try {
            // Truncates to whole megabytes: "1048576" gives 1, "8g" gives 8192, and "512k" gives
            // 0, which the caller skips.
            return Long.parseLong(value) * multiplier / MB;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
