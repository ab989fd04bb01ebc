package com.syvirel.fwk.format.impl;

import com.ixdaro.fwk.IxdaRoRuntimeException;

import java.text.DecimalFormat;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAccessor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class that can be used to process {@link TemporalAccessor} or convert between them while guaranteeing no (or
 * minimal) information lost.
 * <b>Defaults for missing information in the "lenient" methods:</b>
 * <li>Any no explicit information on time zone will be deduced from the system default.
 * <li>Any missing parts of the date will be filled with the current date information.
 * <li>Any missing parts of the time will be filled with zeros.
 *
 */
public class DateTimeUtils {

    private static final Logger LOGGER = Logger.getLogger(DateTimeUtils.class.getName());

    /**
     * The number of milliseconds in a day.
     */
    public static final long DAY_IN_MS = TimeUnit.DAYS.toMillis(1);

    // ************************************************************************************************************ //
    // LOCAL DATE TIMES PROCESSING WITH "LENIENT" DEFAULTS
    // ************************************************************************************************************ //

    /**
     * @param temporal The date to parse into a {@link LocalDateTime} instance.
     * @return The corresponding {@link LocalDateTime}.
     * @throws DateTimeException If the temporal cannot be parsed into a {@link LocalDateTime} instance.
     */
    public static LocalDateTime timeLenientLDTFrom(TemporalAccessor temporal) {
        // The date part is required and a missing time becomes midnight. Zoned and offset values
        // drop their zone or offset without converting the time.
        if (temporal instanceof LocalDateTime) {
            return (LocalDateTime) temporal;
        } else if (temporal instanceof ZonedDateTime) {
            return ((ZonedDateTime) temporal).toLocalDateTime();
        } else if (temporal instanceof OffsetDateTime) {
            return ((OffsetDateTime) temporal).toLocalDateTime();
        } else {
            LocalDate date;
            try {
                date = LocalDate.from(temporal);
            } catch (DateTimeException ex) {
                throw new DateTimeException("Unable to obtain " + LocalDateTime.class.getName() + " from " + temporal,
                        ex);
            }

            LocalTime time;
            try {
                time = LocalTime.from(temporal);
            } catch (DateTimeException ex) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE,
                            "No " + LocalTime.class.getSimpleName() + " information found in " + temporal
                                    + ". Setting time to default 00:00:00.",
                            ex);
                }
                time = LocalTime.of(0, 0, 0);
            }

            return LocalDateTime.of(date, time);
        }
    }

    /**
     * @param temporal The date to parse into a {@link LocalDateTime} instance.
     * @return The corresponding {@link LocalDateTime}.
     * @throws DateTimeException If the temporal cannot be parsed into a {@link LocalDateTime} instance.
     */
    public static LocalDateTime dateLenientLDTFrom(TemporalAccessor temporal) {
        // The time part is required here. A missing date is taken from today's date, so the result
        // depends on when this runs.
        if (temporal instanceof LocalDateTime) {
            return (LocalDateTime) temporal;
        } else if (temporal instanceof ZonedDateTime) {
            return ((ZonedDateTime) temporal).toLocalDateTime();
        } else if (temporal instanceof OffsetDateTime) {
            return ((OffsetDateTime) temporal).toLocalDateTime();
        } else {

            LocalTime time;
            try {
                time = LocalTime.from(temporal);
            } catch (DateTimeException ex) {
                throw new DateTimeException(
                        "Unable to obtain " + LocalDateTime.class.getSimpleName() + " from " + temporal, ex);
            }

            LocalDate date;
            try {
                date = LocalDate.from(temporal);
            } catch (DateTimeException ex) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE,
                            "No " + LocalDate.class.getSimpleName() + " information found in " + temporal
                                    + ". Defaulting to the current date.",
                            ex);
                }
                // Uses the system clock and the default time zone.
                date = LocalDate.now();
            }

            return LocalDateTime.of(date, time);
        }
    }

    /**
     * @param temporal The date to parse into a {@link LocalDateTime} instance.
     * @return The corresponding {@link LocalDateTime}.
     * @throws DateTimeException If the temporal cannot be parsed into a {@link LocalDateTime} instance.
     */
    public static LocalDateTime lenientLDTFrom(TemporalAccessor temporal) {
        // The date-required path is tried first. For example, a LocalTime of 10:30 fails there and
        // becomes today at 10:30. Only the second failure is kept as the cause.
        try {
            return timeLenientLDTFrom(temporal);
        } catch (DateTimeException e) {
            try {
                return dateLenientLDTFrom(temporal);
            } catch (DateTimeException e1) {
                throw new DateTimeException(
                        "Unable to obtain " + LocalDateTime.class.getSimpleName() + " from " + temporal, e1);
            }
        }
    }

    /**
     * @param temporal The date to parse into a {@link ZonedDateTime} instance.
     * @return The corresponding {@link ZonedDateTime}.
     * @throws DateTimeException If the temporal cannot be parsed into a {@link ZonedDateTime} instance.
     */
    public static ZonedDateTime lenientZDTFrom(TemporalAccessor temporal) {
        // Returned as is, keeping its own zone.
        if (temporal instanceof ZonedDateTime) {
            return (ZonedDateTime) temporal;
        }

        LocalDateTime dateTime = null;
        try {
            dateTime = lenientLDTFrom(temporal);
        } catch (DateTimeException ex) {
            throw new DateTimeException(
                    "Unable to obtain " + ZonedDateTime.class.getSimpleName() + " from " + temporal, ex);

        }

        ZoneId zone;
        try {
            // An offset-only value yields its ZoneOffset here. The system default is used only
            // when the value has no zone or offset at all.
            zone = ZoneId.from(temporal);
        } catch (DateTimeException ex) {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE,
                        "No " + ZoneId.class.getSimpleName() + " information found in " + temporal
                                + ". The system default will be used.",
                        ex);
            }

            zone = ZoneId.systemDefault();
        }

        // A local time that falls in a daylight-saving gap is shifted later by ZonedDateTime.of.
        return ZonedDateTime.of(dateTime, zone);
    }

    /**
     * {@link Instant} has no information on GMT / MTU offset, we try to perform the conversion between them with the
     * current information on ZoneId (system default ZoneId).
     * However, switching the ZonedId of systemDefault() to a value could introduce a bug in case of a date converted
     * between two times, one of them being in Daylight Saving Time.
     *
     * @param date The {@link Instant} to transform.
     * @param clazz The class corresponding to the type of date to output.
     * @param <T> The type of date to output.
     * @return The original date under the proper type.
     */
    public static <T extends Temporal> Temporal toTargetDateType(Instant date, Class<T> clazz) {

        if (Instant.class.isAssignableFrom(clazz)) {
            return date;
        }

        // The offset is taken at the current instant, not at the given date. Across a DST change,
        // the local results can differ from the zoned result by the difference between the two
        // offsets.
        ZoneOffset currentLocalOffset = ZonedDateTime.now().getOffset();
        OffsetDateTime dateAsOdt = date.atOffset(currentLocalOffset);

        if (ZonedDateTime.class.isAssignableFrom(clazz)) {
            // The zoned result applies the zone rules in force at the date itself, unlike the
            // local branches.
            return date.atZone(ZoneId.systemDefault());
        } else if (LocalDateTime.class.isAssignableFrom(clazz)) {
            return dateAsOdt.toLocalDateTime();
        } else if (LocalDate.class.isAssignableFrom(clazz)) {
            return dateAsOdt.toLocalDate();
        } else if (LocalTime.class.isAssignableFrom(clazz)) {
            return dateAsOdt.toLocalTime();
        }

        // Any other target type, including OffsetDateTime, ends here.
        throw new IxdaRoRuntimeException(
                "Unable to convert instant " + date + " to the specified type: " + clazz.getSimpleName());
    }

    /**
     * @param temporal The date we want to extract epoch milliseconds from.
     * @return The milliseconds in epoch time format.
     * @throws IxdaRoRuntimeException If impossible to retrieve epoch milliseconds from the Temporal passed.
     */
    public static long lenientGetEpochMs(TemporalAccessor temporal) {
        long valueInMs = -1;
        // Sub-second precision is dropped. Date-only values give midnight UTC, for example epoch
        // day 2 gives 172800000. A LocalDateTime has no INSTANT_SECONDS, so it takes the EPOCH_DAY
        // branch and loses its time of day.
        if (ChronoField.INSTANT_SECONDS.isSupportedBy(temporal)) {
            valueInMs = temporal.getLong(ChronoField.INSTANT_SECONDS) * 1000;
        } else if (ChronoField.EPOCH_DAY.isSupportedBy(temporal)) {
            valueInMs = temporal.getLong(ChronoField.EPOCH_DAY) * DAY_IN_MS;
        }

        // -1 cannot come from either branch, because both results are multiples of 1000, so it
        // safely marks "not found".
        if (valueInMs == -1) {
            throw new IxdaRoRuntimeException(
                    "Unnable to retrieve a value in epoch milliseconds from Temporal " + temporal);
        } else {
            return valueInMs;
        }
    }

    /**
     * Human-friendly representation of a {@link Duration}.
     *
     * @param duration The duration we want to format.
     * @return The formatted duration, or "null" if the duration is null.
     */
    public static String formatDuration(Duration duration) {
        if (duration == null) {
            return "null";
        }

        // Uses the default locale, so 1.5 seconds may print as "1.5s" or "1,5s".
        java.text.NumberFormat durationFormat = DecimalFormat.getNumberInstance();
        // toNanos throws ArithmeticException for durations too long to fit in a long count of
        // nanoseconds.
        long nanoseconds = Math.abs(duration.toNanos());
        int sign = duration.isNegative() ? -1 : 1;
        double seconds = nanoseconds * 0.000000001;

        // The duration is above 1 seconds.
        if (seconds >= 1) {
            // Examples: 1,500,000,000 ns prints as "1.5s", and 2,500 ns prints as "2.5μs".
            return durationFormat.format(sign * seconds) + "s";
        }

        // The duration is above 1 millis.
        double milliseconds = nanoseconds * 0.000001;
        if (milliseconds >= 1) {
            return durationFormat.format(sign * milliseconds) + "ms";
        }

        // The duration is above 1 microsecond.
        double microseconds = nanoseconds * 0.001;
        if (microseconds >= 1) {
            // homemade micro symbol.
            return durationFormat.format(sign * microseconds) + "\u03BCs";
        }

        // Return in nanoseconds.
        return durationFormat.format(sign * nanoseconds) + "ns";
    }

}
