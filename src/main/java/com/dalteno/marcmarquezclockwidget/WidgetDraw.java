/*
 * Renders the clock widget face as a Bitmap from the current time and the saved preferences.
 * drawWidgetFace layers the outer outline, the base digits (filled with a colour or a texture),
 * the inner outline and an optional date line onto one canvas, then can place a shifted, blurred,
 * tinted shadow under the result. makeDigits cuts digits from a vertical sprite strip, and the
 * colour, texture and blur helpers work on each layer. The helpers share two preconfigured Paints
 * and one RenderScript blur script, all created in the constructor.
 */
package com.dalteno.marcmarquezclockwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class WidgetDraw extends BitmapFactory {
    /**
     * Every digit layer is this size. The rightmost digit ends at 544 + 215 = 759 and the digits'
     * bottom edge is at 20 + 170 = 190, so both fit.
     */
    private final int BASE_WIDTH = 769;

    private final int BASE_HEIGHT = 210;

    private Context context;
    private Resources resources;
    private SharedPreferences pref;
    private Calendar calendar;
    private RenderScript renderScript;
    private ScriptIntrinsicBlur scriptIntrinsicBlur;

    /**
     * Given SRC_ATOP in the constructor, filling a rect with this paint replaces the colour of
     * existing pixels and keeps their alpha, which recolours a shape. Every bitmapToColor call
     * resets its colour.
     */
    private Paint paintToColor = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Given DST_IN, drawing with this paint keeps the pixels already present only where the drawn
     * image is opaque.
     */
    private Paint paintCrop = new Paint(Paint.ANTI_ALIAS_FLAG);

    WidgetDraw(Context context){
        this.context = context;
        resources = context.getResources();
        pref = this.context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        calendar = Calendar.getInstance();

        // Created once and reused by every bitmapBlur call. U8_4 matches the four 8-bit channels
        // of ARGB_8888 bitmaps.
        renderScript = RenderScript.create(context);
        scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        paintCrop.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paintToColor.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Returns a new bitmap that is 769 px wide and 210 px tall, plus the height of the date band
     * when the date is shown.
     */
    Bitmap drawWidgetFace() {
        // Refreshes the shared calendar so that the hour and minute reflect the moment of this
        // call.
        calendar.setTime(new Date());

        //read from pref
        boolean timeStyle24Hour = pref.getBoolean("time_style_24_hour", Constants.TIME_STYLE_24_HOUR_DEFAULT);
        boolean outlineOuter = pref.getBoolean("outline_outer", Constants.OUTLINE_OUTER_DEFAULT);
        boolean outlineInner = pref.getBoolean("outline_inner", Constants.OUTLINE_INNER_DEFAULT);
        boolean dateShow = pref.getBoolean("date_show", Constants.DATE_SHOW_DEFAULT);
        boolean shadow = pref.getBoolean("shadow", Constants.SHADOW_DEFAULT);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int faceStyle = pref.getInt("face_style", Constants.FACE_STYLE_DEFAULT);
        int faceStyleColor = pref.getInt("face_style_color", Constants.FACE_STYLE_COLOR_DEFAULT);
        int faceStyleTexture = pref.getInt("face_style_texture", Constants.FACE_STYLE_TEXTURE_DEFAULT);
        int outlineOuterColor = pref.getInt("outline_outer_color", Constants.OUTLINE_OUTER_COLOR_DEFAULT);
        int outlineInnerColor = pref.getInt("outline_inner_color", Constants.OUTLINE_INNER_COLOR_DEFAULT);
        int dateFormat = pref.getInt("date_format", Constants.DATE_FORMAT_DEFAULT);
        int dateFontSize = pref.getInt("date_font_size", Constants.DATE_FONT_SIZE_DEFAULT);
        int dateColor = pref.getInt("date_color", Constants.DATE_COLOR_DEFAULT);
        int shadowColor = pref.getInt("shadow_color", Constants.SHADOW_COLOR_DEFAULT);
        int shadowBlur = pref.getInt("shadow_blur", Constants.SHADOW_BLUR_DEFAULT);
        int shadowOpacity = pref.getInt("shadow_opacity", Constants.SHADOW_OPACITY_DEFAULT);
        int shadowDirection = pref.getInt("shadow_direction", Constants.SHADOW_DIRECTION_DEFAULT);
        int shadowDistance = pref.getInt("shadow_distance", Constants.SHADOW_DISTANCE_DEFAULT);
        // Index 0 points up, 2 left, 4 down and 6 right, with the diagonals between them. A
        // shadow_direction outside 0..7 throws. The default distance 4 doubled gives 8 px, so
        // direction 5 yields dx = dy = 8.
        int[][] shadowDirections = {{0, -1}, {-1, -1}, {-1, 0}, {-1, +1}, {0, +1}, {+1, +1}, {+1, 0}, {+1, -1}};
        int shadowDx = shadowDistance * 2 * shadowDirections[shadowDirection][0];
        int shadowDy = shadowDistance * 2 * shadowDirections[shadowDirection][1];

        // 12-hour mode maps hour 0 to 12 and hours 13..23 to 1..11, while 12 stays as 12. For
        // 15:07 the hour becomes 3, drawn as "03" because makeDigits always draws the tens digit.
        if(!timeStyle24Hour){
            if(hour < 1) hour += 12;
            else if (hour > 12) hour -= 12;
        }

        //calculate height
        int dateTextSize;
        int dateHeight;
        int h;

        if(dateShow) {
            // With the default size 3 the text size is 44, the band is (int)(44 * 1.5) = 66, and
            // the bitmap height is 276.
            dateTextSize = 32 + dateFontSize * 4;
            dateHeight = (int) (dateTextSize * 1.5);
        }else{
            dateTextSize = 0;
            dateHeight=0;
        }
        h = BASE_HEIGHT + dateHeight;

        //create Bitmap
        Bitmap bitmapResult = Bitmap.createBitmap(BASE_WIDTH, h, Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);

        //outline outer
        if(outlineOuter) {
            Bitmap bitmapOutlineOuterDigits = makeDigits(R.drawable.digits_outline_outer, hour, min);
            bitmapToColor(bitmapOutlineOuterDigits, outlineOuterColor);
            canvasResult.drawBitmap(bitmapOutlineOuterDigits, 0, 0, null);
        }

        //base
        Bitmap bitmapBaseDigits = makeDigits(R.drawable.digits_base, hour, min);
        if(faceStyle == Constants.FACE_STYLE_COLOR) bitmapToColor(bitmapBaseDigits, faceStyleColor);
        else {
            Bitmap bitmapTexture;
            // Codes 2..15 pick specific textures; 1 and any other value not listed fall to the
            // default Spanish flag.
            switch (faceStyleTexture){
                case 2: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_flag_spain2); break;
                case 3: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_repsol); break;
                case 4: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_repsol2); break;
                case 5: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_repsol3); break;
                case 6: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_suit); break;
                case 7: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_maze); break;
                case 8: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_maze2); break;
                case 9: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_maze3); break;
                case 10: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_flag_checkered); break;
                case 11: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_fire); break;
                case 12: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_fire2); break;
                case 13: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_glossy_orange); break;
                case 14: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_glossy_red); break;
                case 15: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_glossy_purple); break;
                default: bitmapTexture = BitmapFactory.decodeResource(resources, R.drawable.texture_flag_spain);
            }
            // The texture is drawn unscaled at the origin and then cropped to the digit shapes, so
            // any area larger than the texture stays transparent.
            bitmapBaseDigits = bitmapToTexture(bitmapBaseDigits, bitmapTexture);
        }
        canvasResult.drawBitmap(bitmapBaseDigits, 0, 0, null);

        //outline inner
        if(outlineInner) {
            Bitmap bitmapOutlineInnerDigits = makeDigits(R.drawable.digits_outline_inner, hour, min);
            bitmapToColor(bitmapOutlineInnerDigits, outlineInnerColor);
            canvasResult.drawBitmap(bitmapOutlineInnerDigits, 0, 0, null);
        }

        //date
        if(dateShow) {
            Locale locale;
            // On Android N and later the first locale in the configuration's list is used; older
            // versions read the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                locale = context.getResources().getConfiguration().getLocales().get(0);
            else
                locale = context.getResources().getConfiguration().locale;

            // The saved date_format must be a valid index into Constants.DATE_FORMAT, 0..7.
            SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT[dateFormat], locale);


            String date = sdf.format(new Date());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect textRect = new Rect();
            paint.setTextSize(dateTextSize);
            paint.setColor(dateColor);
            paint.getTextBounds(date, 0, date.length(), textRect);
            // The x value centres the measured text in the base width; the baseline sits one text
            // height above the bitmap's bottom edge.
            canvasResult.drawText(date, (BASE_WIDTH - textRect.width()) / 2, bitmapResult.getHeight() - textRect.height(), paint);
        }

        // The composite is copied onto a new bitmap, shifted and made translucent. That copy is
        // blurred, then the whole shape is recoloured with SRC_ATOP, which keeps the blurred
        // alpha. Finally the unshifted composite is drawn on top.
        if(shadow) {
            Bitmap output = Bitmap.createBitmap(bitmapResult.getWidth(), bitmapResult.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Opacity 0 gives alpha 51 and opacity 4 gives 255.
            paint.setAlpha((shadowOpacity + 1 )* 51);

            // The output bitmap is the same size as the composite, so any part shifted past an
            // edge is clipped.
            canvas.drawBitmap(bitmapResult, shadowDx, shadowDy, paint);
            // The blur radius is the setting times 5, so the default 4 gives 20; a setting of 0
            // skips the blur.
            if (shadowBlur > 0) output = bitmapBlur(output, shadowBlur * 5);

            bitmapToColor(output, shadowColor);

            // bitmapBlur returns a new bitmap, so a fresh canvas is needed; the earlier canvas
            // still draws into the pre-blur bitmap.
            canvas = new Canvas(output);
            canvas.drawBitmap(bitmapResult, 0, 0, null);

            return output;
        } else return bitmapResult;
    }

    /**
     * The strip holds 215x170 cells stacked vertically: rows 0..9 are the digits and row 10 (y
     * 1700..1870) is the separator. The four digits go at x 10, 166, 388 and 544, and the
     * separator at 277, all at y 20. For 09:45, h1 uses source rows 0..170 and h2 uses 1530..1700.
     */
    private Bitmap makeDigits(int id, int hour, int min){
        int[][] digitsPosition = {{10,20},{166,20},{388,20},{544,20},  {277,20}};

        Bitmap bitmapResult = Bitmap.createBitmap(BASE_WIDTH, BASE_HEIGHT, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
        Canvas canvas = new Canvas(bitmapResult);

        // Splits each two-digit value into tens and units, for example 15 into 1 and 5.
        int h1 = hour/10;
        int h2 = hour%10;
        int m1 = min/10;
        int m2 = min%10;

        canvas.drawBitmap(bitmap,
                new Rect(0, h1*170, 215, (h1+1)*170),
                new Rect(digitsPosition[0][0], digitsPosition[0][1], 215+digitsPosition[0][0], 170+digitsPosition[0][1]),
                null);
        canvas.drawBitmap(bitmap,
                new Rect(0, h2*170, 215, (h2+1)*170),
                new Rect(digitsPosition[1][0], digitsPosition[1][1], 215+digitsPosition[1][0], 170+digitsPosition[1][1]),
                null);
        canvas.drawBitmap(bitmap,
                new Rect(0, m1*170, 215, (m1+1)*170),
                new Rect(digitsPosition[2][0], digitsPosition[2][1], 215+digitsPosition[2][0], 170+digitsPosition[2][1]),
                null);
        canvas.drawBitmap(bitmap,
                new Rect(0, m2*170, 215, (m2+1)*170),
                new Rect(digitsPosition[3][0], digitsPosition[3][1], 215+digitsPosition[3][0], 170+digitsPosition[3][1]),
                null);
        // The separator spans x 277..492 and overlaps both neighbouring digits; drawing it last
        // puts it on top of them.
        canvas.drawBitmap(bitmap,
                new Rect(0, 1700, 215, 1870),
                new Rect(digitsPosition[4][0], digitsPosition[4][1], 215+digitsPosition[4][0], 170+digitsPosition[4][1]),
                null);

        return bitmapResult;
    }

    /**
     * Recolours the bitmap in place, so the bitmap must be mutable. Every caller passes a bitmap
     * from createBitmap or a mutable copy.
     */
    private void bitmapToColor(Bitmap bitmap, int color){
            paintToColor.setColor(color);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paintToColor);
    }

    /**
     * Returns a new bitmap of the digits' size that holds the texture only where the digits are
     * opaque.
     */
    private Bitmap bitmapToTexture(Bitmap digitsFrom, Bitmap textureFrom){
        Bitmap output = Bitmap.createBitmap(digitsFrom.getWidth(), digitsFrom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(textureFrom, 0, 0, null);
        canvas.drawBitmap(digitsFrom, 0, 0, paintCrop);

        return output;
    }

    /**
     * Copies the input into a mutable output, blurs from an input allocation into an output
     * allocation, copies the result back and frees both allocations. A null input returns null.
     */
    private Bitmap bitmapBlur(Bitmap bitmap, float radius){
        if(bitmap != null) {
            Bitmap outBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            Allocation allocationIn = Allocation.createFromBitmap(renderScript, bitmap);
            Allocation allocationOut = Allocation.createFromBitmap(renderScript, outBitmap);

            // Radii above 25 are clamped to 25, the largest radius ScriptIntrinsicBlur accepts.
            radius = radius > 25 ? 25f : radius;
            scriptIntrinsicBlur.setRadius(radius);

            scriptIntrinsicBlur.setInput(allocationIn);
            scriptIntrinsicBlur.forEach(allocationOut);
            // The blur writes only to the allocation; this copy brings the result back into the
            // bitmap that is returned.
            allocationOut.copyTo(outBitmap);
            allocationIn.destroy();
            allocationOut.destroy();

            return outBitmap;
        }else return null;
    }
}
