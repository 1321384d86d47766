/*
 * Keeps the level score, the running total and a shield count, and shows them on screen as a
 * 100-segment bar scaled to the level's winning score and as ten digit images of the total. The
 * constructor binds the bar segments and digit slots by layout id, so the activity's layout must
 * already hold them. incrementaPunteggi adds points and records them in a three-entry history.
 * decrementaPunteggi takes back the newest recorded increment, shrinks the bar, redraws the digits
 * and removes one shield. segmentiniColorati links the two, marking where the next increment
 * resumes colouring.
 */
package infra.rifspeed;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.LinkedList;

class GestorePunteggi {
  private Context context;
  private Activity activity;
  /**
   * Bar segments found by the ids pbperc0 to pbperc99; segment k gets coloured once the level
   * score reaches k+1 percent of limiteSuperioreBarra, and segment 0 from the first increment.
   */
  private LinearLayout [] pbLL=new LinearLayout [100]; 
  private LinearLayout[] layoutCifreDigitali=new LinearLayout [10];
  /**
   * Digit slot 0 holds the units, slot 1 the tens, and so on up to ten digits.
   */
  private ImageView[] immaginiCifreDigitali=new ImageView[10];
  /**
   * Newest increment first; it always has three entries, padded with zeros, so at most three real
   * increments can be taken back in a row.
   */
  private LinkedList<Integer> ultimi3incrementi;
  /**
   * Index of the next bar segment an increment will colour; the segments below it are coloured.
   */
  private int segmentiniColorati;
  private int limiteSuperioreBarra; 
  private long punteggioTotale=0;
  private long punteggioLivello=0;
  private long maxPunteggioLivelloRaggiunto=0;
  private int scudi=3;
  
  public GestorePunteggi (Activity activity, Context context, int punteggioVittoraLivello){ 
    this.activity=activity;
    this.context=context;
    this.limiteSuperioreBarra=punteggioVittoraLivello; 
    segmentiniColorati=0;
    ultimi3incrementi = new LinkedList<Integer>();
    ultimi3incrementi.add(0, 0);
    ultimi3incrementi.add(0, 0);
    ultimi3incrementi.add(0, 0);
    
    int resID;
    int i;
    
    for (i=0; i<100; i++) { 
      resID=context.getResources().getIdentifier ("pbperc"+i, "id", context.getPackageName());
      pbLL[i]= (LinearLayout)activity.findViewById(resID);
      pbLL[i].setBackgroundColor(context.getResources().getColor(R.color.bgBarraPunteggioSfondo));
    }
    for (i=0;i<10;i++){
      resID=context.getResources().getIdentifier ("cifra"+i, "id", context.getPackageName());
      layoutCifreDigitali[i]=(LinearLayout)activity.findViewById(resID);
      immaginiCifreDigitali[i]=new ImageView(context);
      // A failure here is swallowed, and that slot's layout then gets no image view.
      try {
        immaginiCifreDigitali[i].setImageDrawable(context.getResources().getDrawable(R.drawable.i8s));
        immaginiCifreDigitali[i].setAdjustViewBounds(true);
        immaginiCifreDigitali[i].setMaxHeight(Dimensioni.percSchermo(activity, 8.5f, 'L'));
        immaginiCifreDigitali[i].setMaxWidth(Dimensioni.percSchermo(activity, 4.25f, 'L'));
        layoutCifreDigitali[i].addView(immaginiCifreDigitali[i]);
      }
      catch (Exception e){} 
    }
  }

  public long getPunteggioTotale(){
    return this.punteggioTotale;  
  }

  public long getPunteggioLivello(){
    return this.punteggioLivello;  
  }

  public long getMaxPunteggioLivelloRaggiunto(){
    return this.maxPunteggioLivelloRaggiunto;  
  }

  public int getNumeroScudi(){
    return this.scudi;
  }

  public void setPunteggioTotale(long punteggio){
    this.punteggioTotale=punteggio;
  }
  
  public void incrementaPunteggi(int incremento) {
    // Drops the oldest entry and puts the new one at the head, keeping the size at three.
    ultimi3incrementi.remove(2);
    ultimi3incrementi.add(0, incremento);
    punteggioLivello+=incremento;
    punteggioTotale+=incremento;
    if (punteggioLivello>maxPunteggioLivelloRaggiunto) maxPunteggioLivelloRaggiunto=punteggioLivello;
    try{
      // Example: limit 500 and level score 130 give 13000/500 - 1 = 25, so segments through index
      // 25 get coloured. Past the limit the index exceeds 99, and pbLL throws once all 100 are
      // coloured, which the catch absorbs; a zero limit throws before any colouring.
      int segmentiniDaColorare=(int)(punteggioLivello * 100 /limiteSuperioreBarra)-1; 
      if (segmentiniDaColorare<=0) segmentiniDaColorare=0;
      if (segmentiniDaColorare>=segmentiniColorati){
          // Colours through the target inclusive, leaving segmentiniColorati one past it; a lower
          // target recolours nothing.
          while (segmentiniColorati <= segmentiniDaColorare)
             pbLL[segmentiniColorati++].setBackgroundColor(context.getResources().getColor(R.color.bgBarraPunteggio)); }
    }
    catch (Exception e){}
    
    long tmp=punteggioTotale;
    int k=0;
    int risID;    
    // Writes the total's digits from the units upward: 307 sets slots 0, 1 and 2 to drawables i7,
    // i0 and i3. Slots above the highest digit keep their old image, and a total of 0 or less
    // changes nothing.
    for (k=0; k<10 && tmp>0 ; k++){
      risID=context.getResources().getIdentifier("i"+(tmp % 10), "drawable", context.getPackageName());
      tmp/=10;
      immaginiCifreDigitali [k].setImageDrawable(context.getResources().getDrawable(risID));      
    }    
  }

  public void decrementaPunteggi() {
    // Undoes the newest increment on both scores, and the zero added at the tail keeps the history
    // three long; maxPunteggioLivelloRaggiunto is not lowered.
    punteggioLivello-=ultimi3incrementi.get(0);
    punteggioTotale-=ultimi3incrementi.remove(0);
    ultimi3incrementi.add(2,0);
    int segmentiniDaColorare=(int)(punteggioLivello * 100 /limiteSuperioreBarra)-1; 

    // Resets segments from segmentiniDaColorare to 99, or from 0 when the score fell below the
    // first segment.
    int i=segmentiniDaColorare<0 ? 0 : segmentiniDaColorare;
    while (i< 100 && i>= 0 ){
      pbLL[i++].setBackgroundColor(context.getResources().getColor(R.color.bgBarraPunteggioSfondo));
    }
    // The segment at segmentiniDaColorare was just reset too, so the next increment colours it
    // again.
    if (segmentiniDaColorare<0) segmentiniColorati=0; else  segmentiniColorati=segmentiniDaColorare;    
    
    long tmp=punteggioTotale;
    int risID;    
    // i ends one past the highest written slot, and the loop at the end of the method starts from
    // there.
    for (i=0;i<10 && tmp>0;i++){
      risID=context.getResources().getIdentifier("i"+(tmp % 10), "drawable", context.getPackageName());
      tmp/=10;
      immaginiCifreDigitali [i].setImageDrawable(context.getResources().getDrawable(risID));      
    }
    
    // Removes shields from the highest number down, scudo3 then scudo2 then scudo1; at 0 no view
    // is touched.
    if (scudi>0){
      risID=context.getResources().getIdentifier("scudo"+(scudi--), "id", context.getPackageName());
      ((LinearLayout)(activity.findViewById(risID))).setBackgroundDrawable(null);
    }
    // Puts i8s back on the slots above the new highest digit, clearing digits left from a longer
    // total.
    for (;i<10;i++){
      immaginiCifreDigitali [i].setImageDrawable(context.getResources().getDrawable(R.drawable.i8s));      
    }
    
  }    

}
