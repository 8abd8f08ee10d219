/*
 * Converts a project to and from a JSON string: a bitmap, an array of pin states, a scale factor
 * and a scale point. The String constructor parses what toJson writes. That is scalePoint as an
 * [x, y] array, scaleFactor, an optional Base64 JPEG image, and a pins array. Each pin holds five
 * points, two sizes, two flags and three colour objects. Some per-pin keys are optional and fall
 * back to PinDefaults or the origin, so JSON without them still loads. Colours travel as 0 to 1
 * channel fractions and pin width in density-independent units, turned back into ints and pixels
 * on load.
 */
package app.camera;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectData {
    public Bitmap image;
    public SavedPinState[] pins;
    public Double scaleFactor;
    public DoublePoint scalePoint;

    /**
     * Stores the given references as they are; toJson returns null if scalePoint or pins is null,
     * because it catches the exception.
     */
    public ProjectData(Bitmap image, SavedPinState[] pins, double scaleFactor, DoublePoint scalePoint) {
        this.image = image;
        this.pins = pins;
        this.scaleFactor = Double.valueOf(scaleFactor);
        this.scalePoint = scalePoint;
    }

    public ProjectData(String json) throws JSONException {
        // Malformed text, or a missing scalePoint, scaleFactor, pins or colour object, throws
        // JSONException and no object is made.
        JSONObject root = new JSONObject(json);
        JSONArray scalePointArray = root.getJSONArray("scalePoint");
        // Only the first two numbers of the array are read; any extra entries are ignored.
        this.scalePoint = new DoublePoint(scalePointArray.getDouble(0), scalePointArray.getDouble(1));
        this.scaleFactor = Double.valueOf(root.getDouble("scaleFactor"));
        if (root.has("image")) {
            // A string that is not Base64 makes Base64.decode throw IllegalArgumentException,
            // while bytes BitmapFactory cannot decode leave image null.
            byte[] imageBytes = Base64.decode(root.getString("image"), Base64.DEFAULT);
            this.image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
        JSONArray pinsArray = root.getJSONArray("pins");
        // Sized to the pins array, so an empty array gives a zero-length pins field.
        SavedPinState[] pinStateArr = new SavedPinState[pinsArray.length()];
        for (int i = 0; i < pinsArray.length(); i++) {
            JSONObject pinObject = pinsArray.getJSONObject(i);
            JSONArray firstPinArray = pinObject.getJSONArray("firstPin");
            DoublePoint firstPin = new DoublePoint(firstPinArray.getDouble(0), firstPinArray.getDouble(1));
            JSONArray secondPinArray = pinObject.getJSONArray("secondPin");
            DoublePoint secondPin = new DoublePoint(secondPinArray.getDouble(0), secondPinArray.getDouble(1));
            JSONArray centerPinArray = pinObject.getJSONArray("centerPin");
            DoublePoint centerPin = new DoublePoint(centerPinArray.getDouble(0), centerPinArray.getDouble(1));
            DoublePoint firstPinCenter;
            if (pinObject.has("firstPinCenter")) {
                JSONArray firstPinCenterArray = pinObject.getJSONArray("firstPinCenter");
                firstPinCenter = new DoublePoint(firstPinCenterArray.getDouble(0), firstPinCenterArray.getDouble(1));
            } else {
                // A pin without a centre key gets the origin (0, 0) instead of failing; the second
                // centre below works the same way.
                firstPinCenter = new DoublePoint(0.0d, 0.0d);
            }
            DoublePoint secondPinCenter;
            if (pinObject.has("secondPinCenter")) {
                JSONArray secondPinCenterArray = pinObject.getJSONArray("secondPinCenter");
                secondPinCenter = new DoublePoint(secondPinCenterArray.getDouble(0), secondPinCenterArray.getDouble(1));
            } else {
                secondPinCenter = new DoublePoint(0.0d, 0.0d);
            }
            // The reader and toJson share the exact key lineThinckness, so renaming it on one side
            // makes saved values fall back to the default.
            double lineThickness = PinDefaults.defaultStrokeWidth;
            if (pinObject.has("lineThinckness")) {
                lineThickness = pinObject.getDouble("lineThinckness");
            }
            // Read in density-independent units and converted to pixels when the pin state is
            // built below.
            double pinWidth = PinDefaults.defaultPinSize;
            if (pinObject.has("pinWidth")) {
                pinWidth = pinObject.getDouble("pinWidth");
            }
            boolean isPoint = PinDefaults.defaultFilled;
            if (pinObject.has("isPoint")) {
                isPoint = pinObject.getBoolean("isPoint");
            }
            boolean isForPoints = PinDefaults.defaultExpanded;
            if (pinObject.has("isForPoints")) {
                isForPoints = pinObject.getBoolean("isForPoints");
            }
            // The three colour objects are required, so a pin missing textColor, angleColor or
            // lineColor throws JSONException.
            JSONObject textColor = pinObject.getJSONObject("textColor");
            double textGreen = textColor.getDouble("Green");
            double textBlue = textColor.getDouble("Blue");
            double textRed = textColor.getDouble("Red");
            // Each channel fraction is multiplied by 255 and truncated, so 1.0 gives 255 and 0.5
            // gives (int) 127.5 = 127.
            int textArgb = Color.argb((int) (textColor.getDouble("Alpha") * 255.0d), (int) (textRed * 255.0d), (int) (textGreen * 255.0d), (int) (textBlue * 255.0d));
            JSONObject angleColor = pinObject.getJSONObject("angleColor");
            double angleGreen = angleColor.getDouble("Green");
            double angleBlue = angleColor.getDouble("Blue");
            double angleRed = angleColor.getDouble("Red");
            int angleArgb = Color.argb((int) (angleColor.getDouble("Alpha") * 255.0d), (int) (angleRed * 255.0d), (int) (angleGreen * 255.0d), (int) (angleBlue * 255.0d));
            JSONObject lineColor = pinObject.getJSONObject("lineColor");
            double lineGreen = lineColor.getDouble("Green");
            double lineBlue = lineColor.getDouble("Blue");
            double lineRed = lineColor.getDouble("Red");
            int lineArgb = Color.argb((int) (lineColor.getDouble("Alpha") * 255.0d), (int) (lineRed * 255.0d), (int) (lineGreen * 255.0d), (int) (lineBlue * 255.0d));
            // The colours go in as line, angle, text, the reverse of the order they were read.
            // toJson writes them back from lineColor, fillColor and accentColor.
            pinStateArr[i] = new SavedPinState(firstPin, secondPin, centerPin, lineArgb, angleArgb, textArgb, (float) lineThickness, Utils.dpToPx((float) pinWidth), isPoint, isForPoints, firstPinCenter, secondPinCenter, -1);
        }
        this.pins = pinStateArr;
    }

    public String toJson() {
        // Any exception is swallowed and the method returns null, so callers must check the
        // result. Examples are a null scalePoint or pins, or a NaN coordinate that JsonWriter
        // refuses.
        try {
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            jsonWriter.beginObject();
            jsonWriter.name("scalePoint").beginArray();
            jsonWriter.value(this.scalePoint.x);
            jsonWriter.value(this.scalePoint.y);
            jsonWriter.endArray();
            jsonWriter.name("scaleFactor").value(this.scaleFactor);
            Bitmap bitmap = this.image;
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Re-encoded as JPEG on every save, so alpha is dropped and the image is
                // recompressed even at quality 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                // The constructor decodes with Base64.DEFAULT, which accepts this output.
                jsonWriter.name("image").value(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP));
            }
            jsonWriter.name("pins").beginArray();
            SavedPinState[] pinArray = this.pins;
            int length = pinArray.length;
            int i = 0;
            while (i < length) {
                SavedPinState savedPinState = pinArray[i];
                jsonWriter.beginObject();
                // strokeWidth is widened from float to double, and the reader narrows it back to
                // float.
                jsonWriter.name("lineThinckness").value((double) savedPinState.strokeWidth);
                // The pin width is stored in density-independent units
                jsonWriter.name("pinWidth").value((double) (((float) savedPinState.pinSize) / Resources.getSystem().getDisplayMetrics().density));
                jsonWriter.name("firstPin").beginArray();
                jsonWriter.value(savedPinState.point1X);
                jsonWriter.value(savedPinState.point1Y);
                jsonWriter.endArray();
                jsonWriter.name("secondPin").beginArray();
                jsonWriter.value(savedPinState.point2X);
                jsonWriter.value(savedPinState.point2Y);
                jsonWriter.endArray();
                jsonWriter.name("centerPin").beginArray();
                jsonWriter.value(savedPinState.point3X);
                jsonWriter.value(savedPinState.point3Y);
                jsonWriter.endArray();
                jsonWriter.name("firstPinCenter").beginArray();
                jsonWriter.value(savedPinState.point4X);
                jsonWriter.value(savedPinState.point4Y);
                jsonWriter.endArray();
                jsonWriter.name("secondPinCenter").beginArray();
                jsonWriter.value(savedPinState.point5X);
                jsonWriter.value(savedPinState.point5Y);
                jsonWriter.endArray();
                // expanded and filled go out as isForPoints and isPoint, the keys the reader
                // defaults through PinDefaults.defaultExpanded and defaultFilled.
                jsonWriter.name("isForPoints").value(savedPinState.expanded);
                jsonWriter.name("isPoint").value(savedPinState.filled);
                jsonWriter.name("textColor").beginObject();
                // accentColor is saved under textColor, each channel as its 0 to 255 value divided
                // by 255, so a green of 255 is written as 1.0.
                jsonWriter.name("Green").value(((double) Color.green(savedPinState.accentColor)) / 255.0);
                jsonWriter.name("Blue").value(((double) Color.blue(savedPinState.accentColor)) / 255.0);
                jsonWriter.name("Red").value(((double) Color.red(savedPinState.accentColor)) / 255.0);
                jsonWriter.name("Alpha").value(((double) Color.alpha(savedPinState.accentColor)) / 255.0);
                jsonWriter.endObject();
                jsonWriter.name("angleColor").beginObject();
                // fillColor is saved under angleColor.
                jsonWriter.name("Green").value(((double) Color.green(savedPinState.fillColor)) / 255.0);
                jsonWriter.name("Blue").value(((double) Color.blue(savedPinState.fillColor)) / 255.0);
                jsonWriter.name("Red").value(((double) Color.red(savedPinState.fillColor)) / 255.0);
                jsonWriter.name("Alpha").value(((double) Color.alpha(savedPinState.fillColor)) / 255.0);
                jsonWriter.endObject();
                jsonWriter.name("lineColor").beginObject();
                jsonWriter.name("Green").value(((double) Color.green(savedPinState.lineColor)) / 255.0);
                jsonWriter.name("Blue").value(((double) Color.blue(savedPinState.lineColor)) / 255.0);
                jsonWriter.name("Red").value(((double) Color.red(savedPinState.lineColor)) / 255.0);
                jsonWriter.name("Alpha").value(((double) Color.alpha(savedPinState.lineColor)) / 255.0);
                jsonWriter.endObject();
                jsonWriter.endObject();
                i++;
            }
            jsonWriter.endArray();
            jsonWriter.endObject();
            // Closing flushes the writer; the string is read only after the top-level object is
            // closed.
            jsonWriter.close();
            return stringWriter.toString();
        } catch (Exception unused) {
            return null;
        }
    }
}
