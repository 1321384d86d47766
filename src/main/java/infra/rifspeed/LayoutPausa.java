/*
 * Pause screen shown as a dialog over a level activity. It sizes its panel to part of the screen,
 * shows the level name (or a generic pause title) and the score, and fills a description area with
 * the discs and text of the current level. setActivityPadre, setLivello and setPunteggio must be
 * called before the view is created, because onCreateView and popolaSezioneDescrizioneLivello read
 * those fields directly, while onAttach separately requires the host to implement AvvioLivello.
 * Opening the view marks the host through setHomeDaLayoutPause and setFragmentPausaInVis; tapping
 * the play image undoes both, restarts play through DispacciaErrori and onAvvio(true), and
 * dismisses the dialog. A key listener stops BACK from closing the dialog, except that a level
 * entered from level selection returns to that screen.
 */
package infra.rifspeed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//questo layout si apre quando l'utente va in pausa
//avvia un callback il quale si occupa di riprendere il gioco
public class LayoutPausa extends DialogFragment{
    /**
     * Play image; its click listener, set in onCreateView, undoes the pause state on the host and
     * dismisses the dialog.
     */
    private ImageView imgTempo;
    /**
     * Host level activity, supplied through setActivityPadre and not by onAttach. It is cast to
     * Livello and, in popolaSezioneDescrizioneLivello, to the concrete class for livello, so a
     * null or mismatched value fails inside onCreateView with a NullPointerException or
     * ClassCastException.
     */
    private Activity activityPadre;
    /**
     * Same host that was passed to onAttach, held here as the callback the play image uses to
     * restart play.
     */
    private AvvioLivello avvioLivello;
    /**
     * txv1 shows the title (level name or pause text), txv2 the score, and testoDescrizioneLivello
     * the level description below the discs.
     */
    private TextView txv1,txv2,testoDescrizioneLivello;
    /**
     * Used both as an index into Costanti.nomeLivelli and as the switch key in
     * popolaSezioneDescrizioneLivello: 0 to 15 select a level, 999 selects the generic pause text,
     * and the default int 0 applies if setLivello is never called.
     */
    private int livello;
    /**
     * Package-private. contenitoreInterno is the panel resized to a fraction of the screen; the
     * other container receives the disc views.
     */
    LinearLayout contenitoreInterno,contenitoreImmagineDescrizioneLivello;
    /**
     * Score shown in txv2. It is read only once, when the view is built.
     */
    private  long punteggio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // getDialog() is non-null only when the fragment is shown as a dialog, so this fragment
        // has to be displayed with show() and not added as an embedded view; otherwise the next
        // line throws.
        Dialog dialog=getDialog();

        // Key events go to the dialog's window, so the listener is attached to the dialog and not
        // to the inflated view.
        dialog.setOnKeyListener(new ListenerDelTasto());


        // attachToRoot is false because the DialogFragment places the returned view in the dialog
        // itself.
        View view = inflater.inflate(R.layout.layoutpausa, container,false);

        contenitoreInterno=(LinearLayout) view.findViewById(R.id.contentitoreInternoFragment);

        //ricavo le dimensioni dello schermo
        Display display=activityPadre.getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics fills outMetrics with the display size in pixels.
        display.getMetrics(outMetrics);

        // Raw pixels from DisplayMetrics.
        float width  = outMetrics.widthPixels;
        float height = outMetrics.heightPixels;

        // On a 1080 by 1920 pixel screen the panel becomes 810 wide (1080 × 0.75) and 1152 high
        // (1920 × 0.6); the compound assignment keeps the result a float.
        width*=0.75;//imposto che la larghezza sia il 75% di quello dello schermo
        height*=0.6;//imposto che l'altezza sia il 60% di quella dello schermo


        // The (int) cast truncates toward zero, so a height of 1366 gives 1366 × 0.6 = 819.6,
        // which becomes 819 pixels.
        contenitoreInterno.setLayoutParams(new LinearLayout.LayoutParams((int)width,(int)height));

        Livello l=(Livello)activityPadre;
        // This cast requires the host to be a Livello. The flag set here is cleared again in the
        // play image's listener.
        l.setHomeDaLayoutPause();


        imgTempo=(ImageView) view.findViewById(R.id.immagineTastoPlay);
        txv1 = (TextView) view.findViewById(R.id.txvPausaTesto1);
        txv2 = (TextView) view.findViewById(R.id.txvPausaTesto2);


        txv1.setTextSize(20);
        // 999 skips the lookup in Costanti.nomeLivelli and shows the generic pause string instead.
        // Every other value is used as an index into that array, so it must be within the array's
        // bounds.
        if(livello!=999){
            txv1.setText(getResources().getString(R.string.livello) +" "+ Costanti.nomeLivelli[livello]);
        }else{
            txv1.setText(R.string.inPausa);
        }
        txv2.setTextSize(14);
        txv2.setText(getResources().getString(R.string.punteggio) +" "+ punteggio);


        contenitoreImmagineDescrizioneLivello=(LinearLayout)view.findViewById(R.id.contenitoreImmagineDesrittivaInfoLivello);
        testoDescrizioneLivello=(TextView)view.findViewById(R.id.testoInfoLivello);

        // Must run after both description views have been found, because it writes into them. It
        // also reads livello and activityPadre, so both setters must have been called by now.
        popolaSezioneDescrizioneLivello();


        // The listener is registered each time the view is created. The casts inside it run at
        // click time, against the same activityPadre.
        imgTempo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                //ripristino lo stato del livello e riprendo il gioco
                Livello l=(Livello)activityPadre;
                // Clears the flag that onCreateView set with setHomeDaLayoutPause, before play is
                // restarted.
                l.unsetHomeDaLayoutPause();
                // Clears the pause flag and puts back to rest the disc left lit by the pause.
                DispacciaErrori.riprendi();
                // A click made before the pause must not count for the next round's disc.
                l.resetCliccato();

                // Passes true to the host's onAvvio. This happens before the dialog is dismissed,
                // while the fragment is still attached.
                avvioLivello.onAvvio(true);
                // Undoes the setFragmentPausaInVis call made when the view was built.
                l.unsetFragmentPausaInVis();
                // Dismissed last, after every host call above has run.
                dismiss();
            }
        });


        // Called only once every view is filled and the play listener is installed, just before
        // the view is returned; the play listener makes the matching unset call.
        l.setFragmentPausaInVis();

        return view;
    }


    //associo all'istanza l'activity che implementa AvvioLivello
    @Override
    public void onAttach(Activity activity){
        // The cast is checked at attach time, so a host that does not implement AvvioLivello fails
        // before any view is built and not on the first tap.
        try{
            avvioLivello=(AvvioLivello)activity;
        }catch(ClassCastException e){
            // The message includes the host's toString. Because the exception is thrown here,
            // super.onAttach is not reached.
            throw new ClassCastException(activity.toString() + " must implementare AvvioLivello");
        }
        // Reached only when the cast succeeded.
        super.onAttach(activity);
    }

    //interfaccia da far implementare all'activity in modo che il fragment possa comunicare direttamente con essa
    public interface AvvioLivello{
        /**
         * Within this fragment, called only from the play image's listener and always with true.
         */
        public void onAvvio(boolean riprendi);
    }

    /**
     * Must be called before the view is created: onCreateView reads this value for the title, and
     * the description switch reads it too.
     */
    public void setLivello(int livello){
        this.livello=livello;
    }

    /**
     * A call after the view exists does not change the score text already shown.
     */
    public void setPunteggio(long punteggio){
        this.punteggio=punteggio;
    }

    /**
     * Must be set before onCreateView, which dereferences it straight away; onAttach does not fill
     * it.
     */
    public void setActivityPadre(Activity a){
        this.activityPadre=a;
    }

    //metodo che aggiunge a LinearLayout contenitoreImmagineDescrizioneLivello una ImageView secondo necessità
    private void popolaSezioneDescrizioneLivello(){
        // Each case casts the host to the concrete level class for its index, so livello and
        // activityPadre must match or a ClassCastException is thrown. One-disc cases add a single
        // centered image. Two- and three-disc cases wrap each image in a square LinearLayout and
        // place the wrappers side by side. A value that matches no case adds nothing and leaves
        // the description text as inflated.
        switch(livello){
            case 0:{
                // Single-disc case: shows the drawable whose id getIdDiscoColoreScelto returns,
                // centered in the container.
                Livello1_1 l=(Livello1_1)activityPadre;
                ImageView temp=new ImageView(l);
                temp.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreScelto()));
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello1_1);
            }break;
            case 1:{
                // Same layout as case 0, but the drawable id comes from
                // getIdDiscoColoreDaNonCliccare.
                Livello1_2 l=(Livello1_2)activityPadre;
                ImageView temp=new ImageView(l);
                temp.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaNonCliccare()));
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello1_2);
            }break;
            case 2:{
                Livello1_3 l=(Livello1_3)activityPadre;
                LinearLayout temp1=new LinearLayout(l),temp2=new LinearLayout(l);
                // Each wrapper is made square, with width and height both set to
                // percSchermo(activityPadre, 23.0F, 'L'). If that call throws, the exception is
                // dropped and the wrapper is added without these params, so LinearLayout gives it
                // default wrap-content params and its size follows the image. A plain
                // ViewGroup.LayoutParams keeps its width and height when LinearLayout converts it
                // in addView.
                try{
                    temp1.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,23.0F,'L'), Dimensioni.percSchermo(activityPadre,23.0F,'L')));
                    temp2.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,23.0F,'L'), Dimensioni.percSchermo(activityPadre,23.0F,'L')));
                }catch(Exception e){

                }
                ImageView tempword1=new ImageView(l);
                // Reads indexes 0 and 1 of the array that getIdDiscoColoreDaCliccare returns, so
                // the array must hold at least two ids.
                tempword1.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[0]));
                ImageView tempword2=new ImageView(l);
                tempword2.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[1]));
                temp1.addView(tempword1);
                temp2.addView(tempword2);
                // Horizontal orientation puts the two wrappers side by side, and the gravity
                // centers the pair in the container.
                contenitoreImmagineDescrizioneLivello.setOrientation(LinearLayout.HORIZONTAL);
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp1);
                contenitoreImmagineDescrizioneLivello.addView(temp2);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello1_3);
            }break;
            case 3:{
                // Same construction as case 2, with the host cast to Livello1_4 and its own
                // description string.
                Livello1_4 l=(Livello1_4)activityPadre;
                LinearLayout temp1=new LinearLayout(l),temp2=new LinearLayout(l);
                try{
                temp1.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,23.0F,'L'), Dimensioni.percSchermo(activityPadre,23.0F,'L')));
                temp2.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,23.0F,'L'), Dimensioni.percSchermo(activityPadre,23.0F,'L')));
                }catch(Exception e){

                }
                ImageView tempword1=new ImageView(l);
                tempword1.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[0]));
                ImageView tempword2=new ImageView(l);
                tempword2.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[1]));
                temp1.addView(tempword1);
                temp2.addView(tempword2);
                contenitoreImmagineDescrizioneLivello.setOrientation(LinearLayout.HORIZONTAL);
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp1);
                contenitoreImmagineDescrizioneLivello.addView(temp2);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello1_4);
            }break;
            case 4:{
                // Same two-wrapper construction, read from Livello2_1.
                Livello2_1 l=(Livello2_1)activityPadre;
                LinearLayout temp1=new LinearLayout(l),temp2=new LinearLayout(l);
                try{
                temp1.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,23.0F,'L'), Dimensioni.percSchermo(activityPadre,23.0F,'L')));
                temp2.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,23.0F,'L'), Dimensioni.percSchermo(activityPadre,23.0F,'L')));
                }catch(Exception e){

                }
                ImageView tempword1=new ImageView(l);
                tempword1.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[0]));
                ImageView tempword2=new ImageView(l);
                tempword2.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[1]));
                temp1.addView(tempword1);
                temp2.addView(tempword2);
                contenitoreImmagineDescrizioneLivello.setOrientation(LinearLayout.HORIZONTAL);
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp1);
                contenitoreImmagineDescrizioneLivello.addView(temp2);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello2_1);
            }break;
            case 5:{
                // Same two-wrapper construction, read from Livello2_2.
                Livello2_2 l=(Livello2_2)activityPadre;

                LinearLayout temp1=new LinearLayout(l),temp2=new LinearLayout(l);
                try{
                temp1.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,23.0F,'L'), Dimensioni.percSchermo(activityPadre,23.0F,'L')));
                temp2.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,23.0F,'L'), Dimensioni.percSchermo(activityPadre,23.0F,'L')));
                }catch(Exception e){

                }
                ImageView tempword1=new ImageView(l);
                tempword1.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[0]));
                ImageView tempword2=new ImageView(l);
                tempword2.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[1]));
                temp1.addView(tempword1);
                temp2.addView(tempword2);
                contenitoreImmagineDescrizioneLivello.setOrientation(LinearLayout.HORIZONTAL);
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp1);
                contenitoreImmagineDescrizioneLivello.addView(temp2);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello2_2);
            }break;
            case 6:{
                // Single disc as in case 0, read from Livello2_3.
                Livello2_3 l=(Livello2_3)activityPadre;
                ImageView temp=new ImageView(l);
                temp.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreScelto()));
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello2_3);
            }break;
            case 7:{
                // Same two-wrapper construction, read from Livello2_4.
                Livello2_4 l=(Livello2_4)activityPadre;
                LinearLayout temp1=new LinearLayout(l),temp2=new LinearLayout(l);
                try{
                temp1.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,23.0F,'L'), Dimensioni.percSchermo(activityPadre,23.0F,'L')));
                temp2.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,23.0F,'L'), Dimensioni.percSchermo(activityPadre,23.0F,'L')));
                }catch(Exception e){

                }
                ImageView tempword1=new ImageView(l);
                tempword1.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[0]));
                ImageView tempword2=new ImageView(l);
                tempword2.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[1]));
                temp1.addView(tempword1);
                temp2.addView(tempword2);
                contenitoreImmagineDescrizioneLivello.setOrientation(LinearLayout.HORIZONTAL);
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp1);
                contenitoreImmagineDescrizioneLivello.addView(temp2);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello2_4);
            }break;
            case 8:{
                // Cases 8 to 11 read no disc id from the host; besides the centered view, each
                // sets only its own description string.
                Livello3_1 l=(Livello3_1)activityPadre;
                ImageView temp=new ImageView(l);
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello3_1);
            }break;
            case 9:{
                Livello3_2 l=(Livello3_2)activityPadre;
                ImageView temp=new ImageView(l);
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello3_2);
            }break;
            case 10:{
                Livello3_3 l=(Livello3_3)activityPadre;
                ImageView temp=new ImageView(l);
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello3_3);
            }break;
            case 11:{
                Livello3_4 l=(Livello3_4)activityPadre;
                ImageView temp=new ImageView(l);
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello3_4);
            }break;
            case 12:{
                // Single disc as in case 0, read from Livello4_1.
                Livello4_1 l=(Livello4_1)activityPadre;
                ImageView temp=new ImageView(l);
                temp.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreScelto()));
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello4_1);
            }break;
            case 13:{
                Livello4_2 l=(Livello4_2)activityPadre;
                LinearLayout temp1=new LinearLayout(l),temp2=new LinearLayout(l),temp3=new LinearLayout(l);
                try{
                // Three wrappers here. 17.25 is 0.75 × 23, so three side by side add up to 3 ×
                // 17.25 = 51.75 of the value passed to percSchermo, against 2 × 23 = 46 for the
                // two-disc cases.
                temp1.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,17.25F,'L'), Dimensioni.percSchermo(activityPadre,17.25F,'L')));
                temp2.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,17.25F,'L'), Dimensioni.percSchermo(activityPadre,17.25F,'L')));
                temp3.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,17.25F,'L'), Dimensioni.percSchermo(activityPadre,17.25F,'L')));
                }catch(Exception e){

                }
                ImageView tempword1=new ImageView(l);
                // In these cases getIdDiscoColoreDaCliccare returns a two-dimensional array. The
                // first element of rows 0, 1 and 2 is shown, so the array needs at least three
                // non-empty rows.
                tempword1.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[0][0]));
                ImageView tempword2=new ImageView(l);
                tempword2.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[1][0]));
                ImageView tempword3=new ImageView(l);
                tempword3.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[2][0]));
                temp1.addView(tempword1);
                temp2.addView(tempword2);
                temp3.addView(tempword3);
                contenitoreImmagineDescrizioneLivello.setOrientation(LinearLayout.HORIZONTAL);
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp1);
                contenitoreImmagineDescrizioneLivello.addView(temp2);
                contenitoreImmagineDescrizioneLivello.addView(temp3);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello4_2);
            }break;
            case 14:{
                // Same three-wrapper construction as case 13, read from Livello4_3.
                Livello4_3 l=(Livello4_3)activityPadre;
                LinearLayout temp1=new LinearLayout(l),temp2=new LinearLayout(l),temp3=new LinearLayout(l);
                try{
                temp1.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,17.25F,'L'), Dimensioni.percSchermo(activityPadre,17.25F,'L')));
                temp2.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,17.25F,'L'), Dimensioni.percSchermo(activityPadre,17.25F,'L')));
                temp3.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,17.25F,'L'), Dimensioni.percSchermo(activityPadre,17.25F,'L')));
                }catch(Exception e){

                }
                ImageView tempword1=new ImageView(l);
                tempword1.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[0][0]));
                ImageView tempword2=new ImageView(l);
                tempword2.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[1][0]));
                ImageView tempword3=new ImageView(l);
                tempword3.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[2][0]));
                temp1.addView(tempword1);
                temp2.addView(tempword2);
                temp3.addView(tempword3);
                contenitoreImmagineDescrizioneLivello.setOrientation(LinearLayout.HORIZONTAL);
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp1);
                contenitoreImmagineDescrizioneLivello.addView(temp2);
                contenitoreImmagineDescrizioneLivello.addView(temp3);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello4_3);
            }break;
            case 15:{
                // Same three-wrapper construction as case 13, read from Livello4_4.
                Livello4_4 l=(Livello4_4)activityPadre;
                LinearLayout temp1=new LinearLayout(l),temp2=new LinearLayout(l),temp3=new LinearLayout(l);
                try{
                temp1.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,17.25F,'L'), Dimensioni.percSchermo(activityPadre,17.25F,'L')));
                temp2.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,17.25F,'L'), Dimensioni.percSchermo(activityPadre,17.25F,'L')));
                temp3.setLayoutParams(new ViewGroup.LayoutParams(Dimensioni.percSchermo(activityPadre,17.25F,'L'), Dimensioni.percSchermo(activityPadre,17.25F,'L')));
                }catch(Exception e){

                }
                ImageView tempword1=new ImageView(l);
                tempword1.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[0][0]));
                ImageView tempword2=new ImageView(l);
                tempword2.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[1][0]));
                ImageView tempword3=new ImageView(l);
                tempword3.setImageDrawable(getResources().getDrawable(l.getIdDiscoColoreDaCliccare()[2][0]));
                temp1.addView(tempword1);
                temp2.addView(tempword2);
                temp3.addView(tempword3);
                contenitoreImmagineDescrizioneLivello.setOrientation(LinearLayout.HORIZONTAL);
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                contenitoreImmagineDescrizioneLivello.addView(temp1);
                contenitoreImmagineDescrizioneLivello.addView(temp2);
                contenitoreImmagineDescrizioneLivello.addView(temp3);
                testoDescrizioneLivello.setText(R.string.testoDescrizioneLivello4_4);
            }break;
            case 999:{
                // For 999 no disc is added, and the description repeats the generic pause string
                // also used in the title.
                Livello l=(Livello)activityPadre;
                contenitoreImmagineDescrizioneLivello.setGravity(Gravity.CENTER);
                testoDescrizioneLivello.setText(R.string.inPausa);
            }break;
        }
    }

    /**
     * An inner, non-static class, so it can read activityPadre and call the fragment's
     * startActivity.
     */
    class ListenerDelTasto implements DialogInterface.OnKeyListener{
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning false leaves HOME and the volume keys to the system's default handling.
            if(keyCode== KeyEvent.KEYCODE_HOME || keyCode==KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode==KeyEvent.KEYCODE_VOLUME_DOWN) return false;

            //torno alla scelta del livello
            Livello l=(Livello)activityPadre;
            if(l.daSceltaLivello()){
                // Only the key's release acts, so one press opens the selection screen once.
                if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_UP){
                    // The level activity is finished before the selection screen starts, so it is
                    // not left behind in the back stack; the selection screen below it is brought
                    // back rather than stacked again.
                    l.finish();
                    // finish() only requests the close, so the fragment is still attached during
                    // this handler and can start the selection screen in the same call.
                    Intent layoutSceltaLivelloIntent=new Intent(activityPadre,LayoutSceltaLivello.class);
                    layoutSceltaLivelloIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(layoutSceltaLivelloIntent);
                }
            }
            // Every other key is consumed, including BACK when not coming from
            // selection. The dialog therefore cannot be closed with BACK and closes only through
            // the play image.
            return true;
        }
    }
}
