/*
 * Grows short-lived flowers from the bottom edge while sound is above the silence level. Each
 * frame, every note band with a nonzero count in RecorderAnalysis and fewer than ten live flowers
 * gets one new flower: a random Bezier stem in that note's colour. A flower lives four seconds.
 * Its stem unfolds over the first second; then petals drift away from the tip along the stem's
 * last direction and fall while the flower's colour fades. flowerCounts goes up on creation and
 * down on removal, which caps each band at ten live flowers.
 */
package net.zalvevex.Visualizers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import net.zalvevex.commonProgram.AudioLab_Scene;
import net.zalvevex.commonProgram.BezierShape;
import net.zalvevex.commonProgram.Candidate;
import net.zalvevex.commonProgram.CircleShape;
import net.zalvevex.commonProgram.Colours;
import net.zalvevex.commonProgram.GL_Matrix;
import net.zalvevex.commonProgram.RecorderAnalysis;
import net.zalvevex.specificProgram.GL_Wrapper;

public class FlowerShower extends Visualizer {

    public BezierShape bezierShape=new BezierShape();

    public CircleShape circleShape=new CircleShape();

    public Random random=new Random();

    public RecorderAnalysis analysis=new RecorderAnalysis();

    public ArrayList<Flower> flowers=new ArrayList<Flower>();

    /**
     * One slot per note band, matching the twelve bands read from analysis.bandCounts.
     */
    public int[] flowerCounts=new int[12];

    @Override
    public void release(GL_Wrapper gl) {
        super.release(gl);
        bezierShape.dispose(gl);
        circleShape.release(gl);
    }

    @Override
    public void render(GL_Wrapper gl, AudioLab_Scene scene) {
        super.render(gl, scene);

        analysis.update((float) scene.elapsedMillis/1000,scene.recorder);
        if(analysis.windowLevel>analysis.silenceLevel){
            for (int i=0;i<12;i++){
                int nBand=analysis.bandCounts[i];
                if (nBand>0&&flowerCounts[i]<10){


                    Flower flower=new Flower();
                    // Height is in [0.5, 2), and the control points sit at one and two thirds of
                    // it. A height of 1.2 gives y values of -0.6 and -0.2, with the tip at 0.2.
                    float height=random.nextFloat()*1.5f+.5f;
                    flower.origin[0]=random.nextFloat()-0.5f;
                    flower.origin[1]=-1.0f;

                    // The allowed x range widens toward the tip: origin within ±0.5, control
                    // points within about ±0.67 and ±0.83, and tip within ±1.
                    flower.control1[0]=random.nextFloat()*1.333f-0.666f;
                    flower.control1[1]=-1.0f+0.333f*height;
                    flower.control2[0]=random.nextFloat()*1.666f-0.833f;
                    flower.control2[1]=-1.0f+0.666f*height;
                    flower.tip[0]=random.nextFloat()*2-1;
                    flower.tip[1]=-1.0f+1.0f*height;

                    flower.startTime=(float) scene.elapsedMillis/1000;

                    float dx=flower.tip[0]-flower.control2[0];
                    float dy=flower.tip[1]-flower.control2[1];
                    // Direction of the stem's last segment measured from vertical. dy is 0.333 ×
                    // height, at least about 0.17, so the division never meets zero.
                    flower.angle=(float) Math.atan(dx/dy);
                    // A copy of the note colour, since the flower changes its alpha during fade out.
                    flower.color=Colours.copyOf(Candidate.noteColour(i));
                    // The flower's petal count is the band's count at the moment it is created.
                    flower.channel=nBand;
                    flower.bin=i;
                    flowers.add(flower);

                    flowerCounts[i]++;
                }
            }
        }

        float dt=1.0f;
        float diff=random.nextFloat();

        // An iterator lets finished flowers be removed while walking the list.
        Iterator<Flower> iterator = flowers.iterator();

        float[] m=GL_Matrix.identity();

        while(iterator.hasNext()){
            Flower flower=iterator.next();

            float time=(float) scene.elapsedMillis/1000;
            float dTime=time-flower.startTime;
            // Four seconds after its start a flower is dropped, and its band frees a slot.
            if(dTime>=4){
                flowerCounts[flower.bin]--;
                iterator.remove();
            } else {

                float[] color=flower.color;
                // opener rises from 0 to 1 over the first dt seconds. At dTime 0.5 the stem is
                // drawn at half size and shifted down by 0.5, so it appears to grow up from below.
                float opener=dTime<=dt?dTime/dt:1.0f;
                // After the first second, petals appear and alpha becomes 4 - dTime, clamped at 0.
                // Alpha reaches 0 at four seconds, just as the flower is removed.
                if(dTime>dt){

                    //fade out
                    color[3]=4-dTime;
                    color[3]=(float) Math.max(0.0,color[3]);

                    for(int i=0;i<flower.channel;i++){
                        float fi=(float) i;
                        float channels=(float) flower.channel;
                        // Spreads petals 0.2 radians apart around the stem angle; three petals get
                        // offsets of -0.2, 0 and 0.2.
                        float offset=0.2f*(fi-(channels-1.0f)/2);

                        flower.phase+=(float) scene.deltaMillis/1000;
                        // Petals travel 0.3 units per second along their direction and sink by the
                        // square of that distance. At dTime 2 they are 0.3 from the tip and 0.09
                        // lower.
                        float jitter=(float) Math.pow(0.3f*(dTime-dt),2);

                        // sin gives x and cos gives y because angle is measured from the vertical.
                        double ox=Math.sin(flower.angle+offset)*0.3f*(dTime-dt);
                        double oy=Math.cos(flower.angle+offset)*0.3f*(dTime-dt);
                        float[] pm=GL_Matrix.translate(GL_Matrix.identity(),(float) (flower.tip[0]+ox),(float) (flower.tip[1]+oy-jitter),0.0f);
                        pm=GL_Matrix.scale(pm,0.03f,0.03f,1.0f);
                        circleShape.draw(gl,pm,0,color);
                    }
                }

                float[] rm=GL_Matrix.identity();
                rm=GL_Matrix.translate(rm,0,-(1-opener),0);
                rm=GL_Matrix.scale(rm,opener,opener,1);

                // Drawn after the petals with the same colour array, so the stem fades along with
                // them.
                bezierShape.draw(gl,flower.origin,flower.control1,flower.control2,flower.tip,color,rm);
            }
        }
    }

    @Override
    public void init(GL_Wrapper gl,AudioLab_Scene scene,int width,int height) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        super.init(gl,scene, width, height);

        bezierShape.init(gl);
        circleShape.init(gl);

        initialised = true;
    }

    /**
     * Per-flower state: the Bezier points as x, y and z, the colour array, the band it counts
     * against, its petal count, and its start time in seconds.
     */
    public class Flower{
        int channel;
        int bin;

        float[] origin=new float[3];
        float[] control1=new float[3];
        float[] control2=new float[3];
        float[] tip=new float[3];

        float[] color=new float[4];

        float phase=0.0f;
        float angle=0.0f;
        float startTime=0.0f;

        ArrayList<FlowerBud> buds=new ArrayList<FlowerBud>();

    }

    public class FlowerBud {

    }


}
