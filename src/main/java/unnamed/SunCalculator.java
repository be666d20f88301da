/*
 * Computes sunrise and sunset for one latitude, longitude and date as "HH:MM" strings, using a
 * clock offset of one or two hours that the constructor picks from the date. Both times read
 * "00:00" until calculate stores new ones.
 */
package unnamed;

public class SunCalculator {
    static final int MARCH = 3;
    static final int OCTOBER = 10;
    static final int MARCH_DAY = 31;
    static final int OCTOBER_DAY = 27;

    private double latitude;
    private double longitude;
    private int month;
    private int day;
    private int dstOffset;
    private String sunrise;
    private String sunset;

    public SunCalculator() {
        this(0.0d, 0.0d, 1, 1);
    }

    public SunCalculator(double latitude, double longitude, int month, int day) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.month = month;
        this.day = day;
        // Offset is 2 from April through September, on March 31 and on October 1 to 27, and 1 on
        // every other date, such as March 30 or October 28.
        if (month > MARCH && month < OCTOBER) {
            dstOffset = 2;
        } else if (month == MARCH && (day >= MARCH_DAY)) {
            dstOffset = 2;
        } else if (month == OCTOBER && (day <= OCTOBER_DAY)) {
            dstOffset = 2;
        } else {
            dstOffset = 1;
        }
        this.sunrise = "00:00";
        this.sunset = "00:00";
    }

    public void calculate() {
        double halfPi = Math.PI / 2.0;
        double radToDeg = 180.0 / Math.PI;
        // integer divisions before rounding
        double yt = Math.rint(275 * month / 9) - 2.0 * Math.rint((month + 9) / 12) + day - 31.0;
        double al = 280.42 + 0.98565 * yt;
        al = al - 360.0 * Math.rint(al / 360.0);
        double a2 = al + 1.915 * Math.sin((al + 77.0) / radToDeg);
        double s1 = .39778 * Math.sin(a2 / radToDeg);
        double c2 = Math.sqrt(1 - s1 * s1);
        double zc = 9.859999 * Math.sin(2.0 * al / radToDeg) - 7.66 * Math.sin((al + 77.0) / radToDeg);
        double cz = (Math.sin(-0.83 / radToDeg) / (Math.cos(latitude / radToDeg) * c2)) - (Math.tan(latitude / radToDeg) * s1 / c2);
        // Noon in hours: 12, minus zc taken as minutes, plus the date's offset, minus one hour per
        // 15 degrees of longitude.
        double zm = 12.0 - zc / 60.0 + dstOffset - longitude / 15.0;
        // Outside -1 to 1, cz has no arc cosine, so no crossing time exists: both times become "-"
        // at 1 or above and "+" at -1 or below.
        if (cz >= 1.0) {
            setSunrise("-");
            setSunset("-");
        } else if (cz <= -1.0) {
            setSunrise("+");
            setSunset("+");
        } else {
            // halfPi minus this arc tangent equals the arc cosine of cz; converted to degrees and
            // divided by 15, it becomes the hours on either side of noon.
            double az = radToDeg / 15.0 * (halfPi - Math.atan(cz / Math.sqrt(1 - cz * cz)));
            setSunrise(formatTime(zm - az));
            setSunset(formatTime(zm + az));
        }
    }

    private String formatTime(double dblTime)
    {
        // Truncates rather than rounds, so 6.75 gives "06:45"; 24 and 25 hours wrap to 0 and 1 for
        // times just past midnight.
        int hours = (int)dblTime;
        int minutes = (int)(60.0 * (dblTime - hours));

        if (minutes == 60) {
           hours++;
        }

        if (hours == 24) {
           hours = 0;
        } else if (hours == 25) {
           hours = 1;
        }

        String hh;
        if (hours < 10) {
           hh = "0" + hours;
        } else {
           hh = String.valueOf(hours);
        }

        String mm;
        if (minutes < 10) {
           mm = "0" + minutes;
        } else {
           mm = String.valueOf(minutes);
        }

        return hh + ":" + mm;
    }

    public int getDay() {
        return day;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMonth() {
        return month;
    }


    public int getDstOffset() {
        return dstOffset;
    }

    public String getSunset() {
        return sunset;
    }

    public String getSunrise() {
        return sunrise;
    }

    private void setSunset(String string) {
        sunset = string;
    }

    private void setSunrise(String string) {
        sunrise = string;
    }
}
