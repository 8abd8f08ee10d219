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

/**
 * A saved project: an optional bitmap, the pins and the scale. toJson writes the same keys that
 * the String constructor reads.
 */
public class ProjectData {
    public Bitmap image;
    public SavedPinState[] pins;
    public Double scaleFactor;
    public DoublePoint scalePoint;

    public ProjectData(Bitmap bitmap, SavedPinState[] pinStateArr, double d, DoublePoint doublePoint) {
        this.image = bitmap;
        this.pins = pinStateArr;
        this.scaleFactor = Double.valueOf(d);
        this.scalePoint = doublePoint;
    }

    /**
     * The keys scalePoint, scaleFactor and pins are required, and so are firstPin, secondPin,
     * centerPin and the three colour objects in each pin. A missing one throws JSONException. The
     * other pin keys fall back to PinDefaults.
     */
    public ProjectData(String str) throws JSONException {
        JSONObject root = new JSONObject(str);
        JSONArray scalePointArray = root.getJSONArray("scalePoint");
        this.scalePoint = new DoublePoint(scalePointArray.getDouble(0), scalePointArray.getDouble(1));
        this.scaleFactor = Double.valueOf(root.getDouble("scaleFactor"));
        if (root.has("image")) {
            byte[] decode = Base64.decode(root.getString("image"), 0);
            // BitmapFactory returns null for bytes it cannot decode, which leaves image null.
            this.image = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        }
        JSONArray pinsArray = root.getJSONArray("pins");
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
            // Files without the center points load with (0, 0).
            if (pinObject.has("firstPinCenter")) {
                JSONArray firstPinCenterArray = pinObject.getJSONArray("firstPinCenter");
                firstPinCenter = new DoublePoint(firstPinCenterArray.getDouble(0), firstPinCenterArray.getDouble(1));
            } else {
                firstPinCenter = new DoublePoint(0.0d, 0.0d);
            }
            DoublePoint secondPinCenter;
            if (pinObject.has("secondPinCenter")) {
                JSONArray secondPinCenterArray = pinObject.getJSONArray("secondPinCenter");
                secondPinCenter = new DoublePoint(secondPinCenterArray.getDouble(0), secondPinCenterArray.getDouble(1));
            } else {
                secondPinCenter = new DoublePoint(0.0d, 0.0d);
            }
            double lineThickness = PinDefaults.defaultStrokeWidth;
            // The misspelled key must match toJson. Renaming it would stop saved thickness values
            // from loading.
            if (pinObject.has("lineThinckness")) {
                lineThickness = pinObject.getDouble("lineThinckness");
            }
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
            // Channels are stored as fractions from 0 to 1, keyed by name. Multiplying by 255 and
            // casting truncates, so 0.5 becomes 127.
            JSONObject textColor = pinObject.getJSONObject("textColor");
            double d3 = textColor.getDouble("Green");
            double d4 = textColor.getDouble("Blue");
            double d5 = textColor.getDouble("Red");
            // Color.argb takes alpha, red, green, blue, whatever order the values were read in.
            int argb = Color.argb((int) (textColor.getDouble("Alpha") * 255.0d), (int) (d5 * 255.0d), (int) (d3 * 255.0d), (int) (d4 * 255.0d));
            JSONObject angleColor = pinObject.getJSONObject("angleColor");
            double d6 = angleColor.getDouble("Green");
            double d7 = angleColor.getDouble("Blue");
            double d8 = angleColor.getDouble("Red");
            int argb2 = Color.argb((int) (angleColor.getDouble("Alpha") * 255.0d), (int) (d8 * 255.0d), (int) (d6 * 255.0d), (int) (d7 * 255.0d));
            JSONObject lineColor = pinObject.getJSONObject("lineColor");
            double d9 = lineColor.getDouble("Green");
            double d10 = lineColor.getDouble("Blue");
            double d11 = lineColor.getDouble("Red");
            int argb3 = Color.argb((int) (lineColor.getDouble("Alpha") * 255.0d), (int) (d11 * 255.0d), (int) (d9 * 255.0d), (int) (d10 * 255.0d));
            // The colours go in as line, angle, text, the reverse of the order they were read.
            // toJson writes them back from pinMode, pinColor and pinFillColor.
            pinStateArr[i] = new SavedPinState(firstPin, secondPin, centerPin, argb3, argb2, argb, (float) lineThickness, Utils.dpToPx((float) pinWidth), isPoint, isForPoints, firstPinCenter, secondPinCenter, -1);
        }
        this.pins = pinStateArr;
    }

    public String toJson() {
        try {
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            jsonWriter.beginObject();
            jsonWriter.name("scalePoint").beginArray();
            jsonWriter.value(this.scalePoint.x);
            jsonWriter.value(this.scalePoint.y);
            jsonWriter.endArray();
            // JsonWriter rejects NaN or infinite numbers here and below. The catch then makes
            // toJson return null.
            jsonWriter.name("scaleFactor").value(this.scaleFactor);
            Bitmap bitmap = this.image;
            if (bitmap != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // JPEG keeps no alpha channel, so transparency in the image is lost when saved.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                // Flag 2 is Base64.NO_WRAP. The constructor decodes with flags 0, which accepts
                // this output.
                jsonWriter.name("image").value(Base64.encodeToString(byteArrayOutputStream.toByteArray(), 2));
            }
            jsonWriter.name("pins").beginArray();
            SavedPinState[] pinArray = this.pins;
            int length = pinArray.length;
            int i = 0;
            while (i < length) {
                SavedPinState savedPinState = pinArray[i];
                jsonWriter.beginObject();
                // This spelling is the key the constructor looks for.
                jsonWriter.name("lineThinckness").value((double) savedPinState.pinStrokeWidth);
                // The pin width is stored in density-independent units
                jsonWriter.name("pinWidth").value((double) (((float) savedPinState.pinAlpha) / Resources.getSystem().getDisplayMetrics().density));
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
                // isForPoints comes from flagEnd and isPoint from flagStart. The constructor
                // passes them back in that order.
                jsonWriter.name("isForPoints").value(savedPinState.flagEnd);
                jsonWriter.name("isPoint").value(savedPinState.flagStart);
                jsonWriter.name("textColor").beginObject();
                // Dividing by 255 gives a fraction, so 255 writes 1.0 and 128 writes about 0.502.
                jsonWriter.name("Green").value(((double) Color.green(savedPinState.pinFillColor)) / 255.0);
                jsonWriter.name("Blue").value(((double) Color.blue(savedPinState.pinFillColor)) / 255.0);
                jsonWriter.name("Red").value(((double) Color.red(savedPinState.pinFillColor)) / 255.0);
                jsonWriter.name("Alpha").value(((double) Color.alpha(savedPinState.pinFillColor)) / 255.0);
                jsonWriter.endObject();
                jsonWriter.name("angleColor").beginObject();
                jsonWriter.name("Green").value(((double) Color.green(savedPinState.pinColor)) / 255.0);
                jsonWriter.name("Blue").value(((double) Color.blue(savedPinState.pinColor)) / 255.0);
                jsonWriter.name("Red").value(((double) Color.red(savedPinState.pinColor)) / 255.0);
                jsonWriter.name("Alpha").value(((double) Color.alpha(savedPinState.pinColor)) / 255.0);
                jsonWriter.endObject();
                jsonWriter.name("lineColor").beginObject();
                jsonWriter.name("Green").value(((double) Color.green(savedPinState.pinMode)) / 255.0);
                jsonWriter.name("Blue").value(((double) Color.blue(savedPinState.pinMode)) / 255.0);
                jsonWriter.name("Red").value(((double) Color.red(savedPinState.pinMode)) / 255.0);
                jsonWriter.name("Alpha").value(((double) Color.alpha(savedPinState.pinMode)) / 255.0);
                jsonWriter.endObject();
                jsonWriter.endObject();
                i++;
            }
            jsonWriter.endArray();
            jsonWriter.endObject();
            jsonWriter.close();
            return stringWriter.toString();
        } catch (Exception unused) {
            return null;
        }
    }
}
