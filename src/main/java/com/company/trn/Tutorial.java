/*
 * Shows a three-image introduction that steps forward and back through buttons or horizontal
 * swipes and opens MainActivity when the user moves past the last image. Image names are resolved
 * to drawable ids at display time and shown in an ImageSwitcher with fade-in and fade-out
 * animations. currentIndex is the single position shared by both buttons, the fling handler and
 * the counter label.
 */
package com.company.trn;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

public class Tutorial extends AppCompatActivity implements GestureDetector.OnGestureListener {

    // Перед вами массив имён изображений res/drawable/
    public final String[] imageNames = new String[]{
            "screenshot_1",
            "screenshot_2",
            "screenshot_3",
    };
    /**
     * Zero-based position in imageNames, kept between 0 and imageNames.length - 1 by previousImage
     * and nextImage.
     */
    public int currentIndex;
    public ImageSwitcher imageSwitcher;
    public Button buttonPrevious;
    public Button buttonNext;
    public GestureDetector mGestureDetector;
    /**
     * Shows "position/3"; it is written only when the position changes, so the first image shows
     * whatever text the layout declares.
     */
    public TextView countImage;
    /**
     * Built once here and reused each time the user advances past the last image.
     */
    public Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        buttonPrevious = findViewById(R.id.btnPrevious);
        buttonNext = findViewById(R.id.btnNext);
        countImage = findViewById(R.id.countImage);
        intent = new Intent(Tutorial.this, MainActivity.class);

        imageSwitcher = findViewById(R.id.imageSwitcher);

        // This activity is the listener; the detector sees only the touches passed to it from
        // onTouchEvent below.
        mGestureDetector = new GestureDetector(this, this);

        // Загрузка animations
        Animation animOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        Animation animIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);

        // инициализация ImageSwitcher
        imageSwitcher.setInAnimation(animIn);
        imageSwitcher.setOutAnimation(animOut);

        // The ImageSwitcher calls this factory for each of its two child views, and each gets a
        // full-size center-cropped ImageView, so the alternating images fill the frame the same
        // way.
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                ImageView myView = new ImageView(getApplicationContext());
                myView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                myView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                return myView;
            }
        });

        // Покажи первое изображение
        currentIndex = 0;
        // Shows index 0 without touching the counter label.
        showImage(currentIndex);

        // Привязать к обработчикам click
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                previousImage();
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                nextImage();
            }
        });


    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Returns true for every gesture except a mostly vertical one.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {// right to left swipe .. go to next
            // Vertical travel over 250 px means the gesture is not treated as a horizontal swipe
            // and is ignored.
            if (Math.abs(e1.getY() - e2.getY()) > 250.0F) {
                return false;
            }

            // Когда двигаешь пальцем справа налево
            if (e1.getX() - e2.getX() > 120.0F && Math.abs(velocityX) > 100.0F) {
                nextImage();

            }

            // Когда двигаешь пальцем слева на право
            else if (e2.getX() - e1.getX() > 120.0F && Math.abs(velocityX) > 100.0F) {
                previousImage();

            }
        } catch (Exception e) {
        }
        // Also reached after an exception inside the comparisons, which is swallowed, so the
        // gesture is still reported as handled.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches not consumed by child views reach the detector here, which is how onFling gets
        // called.
        return mGestureDetector.onTouchEvent(ev);
    }

    /**
     * At index 0 nothing happens, so a right swipe or the previous button on the first image has
     * no effect.
     */
    public final void previousImage() {
        if (currentIndex > 0) {
            currentIndex--;
            // The label is one-based: index 1 shows "2/3"; the denominator is fixed text, not
            // derived from imageNames.length.
            countImage.setText(Integer.toString(currentIndex + 1) + "/3");
            showImage(currentIndex);

        }



    }

    /**
     * At the last index (2) this starts MainActivity instead of moving; the tutorial is not
     * finished, so it stays beneath MainActivity and Back returns to it.
     */
    public final void nextImage() {
        if (currentIndex < imageNames.length - 1) {
            currentIndex++;
            countImage.setText(Integer.toString(currentIndex + 1) + "/3");
            showImage(currentIndex);
        } else {
            startActivity(intent);
        }
    }

    // Покажи изображение по индексу
    public final void showImage(int idx) {
        // idx must lie within imageNames; both callers keep currentIndex in range before calling.
        String imageName = imageNames[idx];
        String packageName = getPackageName();

        // Возвращаем ID ресурса
        int resId = getResources().getIdentifier(imageName, "drawable", packageName);

        // On 0 the switcher keeps showing the previous image, while the index and label have
        // already moved.
        if (resId != 0) {
            imageSwitcher.setImageResource(resId);
        }

    }


}
