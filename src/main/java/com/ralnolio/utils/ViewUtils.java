/*
 * Builds small view pieces: a row of five star images drawn from a score, and a lookup from a
 * category code to a drawable resource ID.
 */
package com.ralnolio.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnolio.app.R;

public class ViewUtils {

    /**
     * Appends five new ImageViews to linear, and each one uses up 2 of starNum: full when 2 or
     * more are left, half when between 0 and 2 are left, empty at 0 or less. For starNum 7 the
     * values left are 7, 5, 3, 1 and -1, which gives three full stars, one half star and one empty
     * star.
     */
    public static void drawStart(LinearLayout linear,double starNum, Context context){
        // A null layout adds nothing, and views already in the layout are kept, so a second call
        // adds five more stars.
        if(linear!=null){
            for(int i=0;i<5;i++){
                ImageView img=new ImageView(context);
                if(starNum-2>=0){
                    img.setImageResource(R.drawable.fillstar);//完全填充
                }else if(starNum-2>-2&&starNum-2<0){
                    img.setImageResource(R.drawable.halfstar);//半颗星
                }else{
                    img.setImageResource(R.drawable.emptystar);
                }
                starNum=starNum-2;
                img.setPadding(6,6, 0, 0);
                linear.addView(img);
            }
        }

    }
    //根据code获得分类的图片资源ID
    public static int getImgId(int code){
        // Codes without a case, such as 6 to 25, return 0.
        int drawableId=0;
        switch (code){
            case 1:
                drawableId= R.drawable.romatic;
                break;
            case 2:
                drawableId=R.drawable.lunch;
                break;
            case 3:
                drawableId=R.drawable.house;
                break;
            case 4:
                drawableId=R.drawable.walk;
                break;
            case 5:
                drawableId=R.drawable.travel;
                break;
            case 26:
                drawableId=R.drawable.car;
                break;
            case 27:
                drawableId=R.drawable.cafe;
                break;
            case 28:
                drawableId=R.drawable.sleep;
                break;
            case 29:
                drawableId=R.drawable.ghosthouse;
                break;
            case 30:
                drawableId=R.drawable.childfun;
                break;
            case 31:
                drawableId=R.drawable.meet;
                break;
            case 32:
                drawableId=R.drawable.subway;
                break;
        }
        return drawableId;
    }
}
