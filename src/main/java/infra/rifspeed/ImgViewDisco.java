/*
 * Implements one clickable disc of a level. It tracks whether the disc is lit, awaited and showing
 * feedback, judges each touch, and plays short image sequences on worker threads. Those threads
 * never set the drawable themselves: each caricaImmagine method sets its flags at once and posts a
 * char code to HandlerImmagini, which swaps the image when the message is handled. Click outcomes
 * go to the caller's handlerClick as Bundle booleans. DispacciaErrori is notified when each
 * feedback sequence starts and ends, and for codes 0 and 3 it decides whether the sequence runs.
 */
package infra.rifspeed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

class ImgViewDisco extends ImageView{
  Context context;
  private Livello livello=null;
  /**
   * Drawable resource ids set by the definisci methods; they stay 0 until then.
   */
  int immagineRiposo,immagineAttiva,immagineClickCorretto,immagineClickErrato;
  int immagineInVisualizzazione;
  CambiaImmagine cambiaImmagine;
  boolean cliccata;  //if clikked correctly
  /**
   * True while the active image is loaded or after attivaSenzaIlluminare; caricaImmagineRiposo
   * clears it.
   */
  boolean cliccabile;
  /**
   * True while a feedback image is up, and touches are ignored until a rest or active image is
   * loaded.
   */
  boolean inClicking;
  private boolean spentoPerClickErratoSuAltroDisco = false;
  Handler handlerImmagini;
  Handler handlerClick;
  private boolean attendoclick; //se attendo click
  private int indColoreAtteso; //in memoria colore
  
  public ImgViewDisco(Livello livello, Context content, Handler handlerClick){
    super(content);
    this.context=content;
    this.handlerClick=handlerClick; 
    handlerImmagini=new HandlerImmagini();
    caricaImmagineRiposo();
    cliccabile=false;
    inClicking=false;
    this.livello=livello;
    // Below level 13 a click is judged only on whether the disc is awaited. From 13 on the level
    // must implement ILivelliMemoriaColore and the colour must match too.
    if (this.livello.getLivelloAttuale()<13) {      
    this.setOnClickListener(new OnClickListener(){
      @Override
      public void onClick(View arg0) {
        // A touch counts only when no feedback is running on this disc and the level currently
        // accepts touches.
        if (!inClicking && livello.accettaTouch){
          if( cliccabile && attendoclick ) {
             new CambiaImmagine(handlerImmagini, handlerClick).start(1);
             livello.setCliccato();
          } else if (!livello.getCliccatoSenzaReset()){
                if( cliccabile && !attendoclick ){
                  new CambiaImmagine(handlerImmagini, handlerClick).start(3);
                } else {
                  new CambiaImmagine(handlerImmagini, handlerClick).start(0);
                }
          }
        }  
      }
    });
    } else{
      this.setOnClickListener(new OnClickListener(){
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View arg0) {
          if (!inClicking && livello.accettaTouch){
            // A correct click also needs the level's selection to equal indColoreAtteso, so
            // livello must implement ILivelliMemoriaColore or the cast throws.
            if( cliccabile && attendoclick && ((ILivelliMemoriaColore) livello).getDischettoSelezionatoScelto()==indColoreAtteso ) {
               new CambiaImmagine(handlerImmagini, handlerClick).start(1);
               livello.setCliccato();
            } else if (!livello.getCliccatoSenzaReset()){
                  if( cliccabile && !attendoclick ){
                    new CambiaImmagine(handlerImmagini, handlerClick).start(3);
                  } else if( cliccabile && attendoclick && ((ILivelliMemoriaColore) livello).getDischettoSelezionatoScelto()!=indColoreAtteso ) {
                    new CambiaImmagine(handlerImmagini, handlerClick).start(6);
                  } else {
                    new CambiaImmagine(handlerImmagini, handlerClick).start(0);
                  }
            }
          }
        }
      });      
    }
  }
  
  public int getImmagineInVisualizzazione(){
    return immagineInVisualizzazione;  
  }

  public boolean getcliccata(){
    return cliccata;
  }
  
  public void comeFossecliccata(){
    // Code 2 matches none of the special cases in CambiaImmagine.run, so it plays the
    // correct-click sequence, including its report.
    new CambiaImmagine(handlerImmagini, handlerClick).start(2);
  }
  
  public void nonCliccatoMemoria(){
    // Code 4 shows the active image and reports a wrong click.
    new CambiaImmagine(handlerImmagini, handlerClick).start(4);        
  }
  
  public void nonCliccatoMemoriaSenzasuono(){
    // Code 5 shows the active image and then the wrong image, and sends no message to
    // handlerClick.
    new CambiaImmagine(handlerImmagini, handlerClick).start(5);        
  }
  

  public boolean daCliccare(){
    return attendoclick;  
  }
  
  public void definisciImmagineClickCorretto(int r){
    this.immagineClickCorretto=r;
  }
  public void definisciImmagineAttiva(int r){
    this.immagineAttiva=r; 
  }
  public void definisciImmagineClickErrato(int r){
    this.immagineClickErrato=r;
  }
  public void definisciImmagineRiposo (int r){
    immagineRiposo=r;
  }
  
  public int getImmagineRiposo(){
    return this.immagineRiposo;
  }
  
  public void attiva(){
    attendoclick=true;
    caricaImmagineAttiva();
    cliccata=false;
  }
  
  /**
   * With false the disc lights up without being awaited, so a click on it gives code 3.
   */
  public void attiva(boolean daCliccare){
    attendoclick=daCliccare;
    caricaImmagineAttiva();
    cliccata=false;
  }
  
  /**
   * Arms the disc as clickable and awaited without changing its image.
   */
  public void attivaSenzaIlluminare(){
    attendoclick=true;
    cliccabile=true;
    cliccata=false;
  }

  public void attivaSenzaIlluminare(int indColoreAtteso){
    attendoclick=true;
    cliccabile=true;
    cliccata=false;
    this.indColoreAtteso=indColoreAtteso;
  }
  
  public void disattiva(){
    caricaImmagineRiposo();
  }

  /**
   * Shows the wrong-click image for 200 ms and then rest; it reports nothing and leaves
   * DispacciaErrori alone.
   */
  public void nonCliccato(){
    new NonCliccato().start();
  }
  
  private void caricaImmagineClickCorretto (){
    // Flags change at once on the calling thread, while the drawable changes only when
    // HandlerImmagini handles the message.
    inClicking=true;     
    Message msg=handlerImmagini.obtainMessage();
    Bundle bundle=new Bundle();
    bundle.putChar("immagine", 'c');
    msg.setData(bundle);
    handlerImmagini.sendMessage(msg);
  }
  
  private void caricaImmagineAttiva (){
    cliccabile=true;
    inClicking=false;
    Message msg=handlerImmagini.obtainMessage();
    Bundle bundle=new Bundle();
    bundle.putChar("immagine", 'a');
    msg.setData(bundle);
    handlerImmagini.sendMessage(msg);
  }
  
  public void caricaImmagineRiposo (){
    cliccabile=false;
    inClicking=false;
    Message msg=handlerImmagini.obtainMessage();
    Bundle bundle=new Bundle();
    bundle.putChar("immagine", 'r');
    msg.setData(bundle);
    handlerImmagini.sendMessage(msg);
  }
  
  private void caricaImmagineClickErrato (){
    inClicking=true;
    Message msg=handlerImmagini.obtainMessage();
    Bundle bundle=new Bundle();
    bundle.putChar("immagine", 'e');
    msg.setData(bundle);
    handlerImmagini.sendMessage(msg);  
  }
  
  private void caricaImmagineAttivaxNonClick (){
    // Loads the same image as caricaImmagineAttiva but sets inClicking instead of cliccabile, so
    // touches are ignored while it shows.
    inClicking=true;     
    Message msg=handlerImmagini.obtainMessage();
    Bundle bundle=new Bundle();
    bundle.putChar("immagine", 'a');
    msg.setData(bundle);
    handlerImmagini.sendMessage(msg);
  }

  /**
   * The three signal methods each send a one-key Bundle: click=false, click=true or
   * comeclick=true.
   */
  private void segnalaClickErrato(){
    Message msg=handlerClick.obtainMessage();
    Bundle bundle=new Bundle();
    bundle.putBoolean("click", false);
    msg.setData(bundle);
    handlerClick.sendMessage(msg);    
  }
  
  private void segnalaNonClickCorretto(){
    Message msg=handlerClick.obtainMessage();
    Bundle bundle=new Bundle();
    bundle.putBoolean("comeclick", true);
    msg.setData(bundle);
    handlerClick.sendMessage(msg);    
  }
  
  private void segnalaClickCorretto(){
    Message msg=handlerClick.obtainMessage();
    Bundle bundle=new Bundle();
    bundle.putBoolean("click", true);
    msg.setData(bundle);
    handlerClick.sendMessage(msg);    
  }
  
  @SuppressLint("HandlerLeak")
  private class HandlerImmagini extends Handler {
    public char codiceImmagine;    
    @Override
    public void handleMessage (Message msg){
      Bundle bundle=msg.getData();
      // Messages without this key, and unknown codes, change nothing.
      if (bundle.containsKey("immagine")) {
        codiceImmagine=bundle.getChar("immagine");
        switch (codiceImmagine){
          case 'a':
            // Lighting a disc is also reported to DispacciaErrori.
            DispacciaErrori.setDiscoInAccensione(ImgViewDisco.this);
            setImageDrawable(context.getResources().getDrawable(immagineAttiva));
            immagineInVisualizzazione=immagineAttiva;    
            break;
          case 'r':
            setImageDrawable(context.getResources().getDrawable(immagineRiposo));
            immagineInVisualizzazione=immagineRiposo;
            break;
          case 'c':
            setImageDrawable(context.getResources().getDrawable(immagineClickCorretto));
            immagineInVisualizzazione=immagineClickCorretto;
            break;
          case 'e':
            setImageDrawable(context.getResources().getDrawable(immagineClickErrato));
            immagineInVisualizzazione=immagineClickErrato;
            break;
        }
      }      
    }
  }
  
  class NonCliccato extends Thread{
    @Override
    public void run(){
      try{
        caricaImmagineClickErrato();
        Thread.sleep(200);
        caricaImmagineRiposo();
      }catch (Exception e){}
    }
  } 

  class NonCliccatoMemoria extends Thread{
    @Override
    public void run(){
      try{
        caricaImmagineAttivaxNonClick();
        Thread.sleep(200);
        caricaImmagineRiposo();
      }catch (Exception e){}
    }
  } 

  class CambiaImmagine extends Thread{
      Handler handlerImmagini;
      Handler handlerClick;
      boolean inizializza;
      int cliccataCorrettamente; //codice della sequenza di immagini da mostrare
      public CambiaImmagine(Handler handlerImmagini, Handler handleClick){
        handlerClick=handleClick;
        this.handlerImmagini=handlerImmagini;
      }
      
      /**
       * Stores the code before starting the thread so run can read it; a Thread starts only once,
       * hence a new instance per event.
       */
      public void start (int cliccataCorrettamente){
        this.cliccataCorrettamente=cliccataCorrettamente;
        super.start();
      }
  
      @Override
      public void run(){
        // An interrupted sleep ends the sequence where it is, skipping the remaining image and
        // DispacciaErrori steps.
        try{
            // Code 1 shows the correct image for 180 ms, then rest, which clears cliccabile and
            // inClicking.
            if( cliccataCorrettamente == 1 ){
              DispacciaErrori.setInSegnalazioneCorretta();
              caricaImmagineClickCorretto();
              segnalaClickCorretto();            
              cliccata=true;
              Thread.sleep(180);
              caricaImmagineRiposo();
              DispacciaErrori.unsetInSegnalazioneCorretta();
            }else{
                 // Codes 0 and 3 run only if DispacciaErrori.avviaSegnalazione returns true;
                 // otherwise the touch gets no image change and no report.
                 if( cliccataCorrettamente == 0 ){
                    if (DispacciaErrori.avviaSegnalazione()) {
                      caricaImmagineClickErrato();
                      // Only code 0 hands this disc to spegniPerErrore; code 3 calls
                      // setDiscoDaNonCliccareCliccatto instead.
                      DispacciaErrori.spegniPerErrore(ImgViewDisco.this);
                      segnalaClickErrato();
                      Thread.sleep(180);
                      caricaImmagineRiposo();
                      DispacciaErrori.unsetInSegnalazione();
                    }
                 }  else {
                    if (cliccataCorrettamente == 3){
                      if (DispacciaErrori.avviaSegnalazione()) {
                        DispacciaErrori.setDiscoDaNonCliccareCliccatto();
                        caricaImmagineClickErrato();
                        segnalaClickErrato();
                        Thread.sleep(180);
                        caricaImmagineRiposo();
                        DispacciaErrori.unsetInSegnalazione();
                      }                                            
                    } else{
                        if (cliccataCorrettamente==4){
                          DispacciaErrori.setInSegnalazione();
                          caricaImmagineAttiva();
                          segnalaClickErrato();
                          Thread.sleep(200);
                          caricaImmagineRiposo();
                          // The extra 300 ms keeps the signal set after the disc is back at rest,
                          // 500 ms in all.
                          Thread.sleep(300);
                          DispacciaErrori.unsetInSegnalazione();
                         } else{
                           if (cliccataCorrettamente==6){
                             //colore errato sui colori della memoria dei colori
                             DispacciaErrori.setInSegnDiscoGiustColErr();
                             // Wrong image for 250 ms, then three active blinks of 125 ms with 80
                             // ms gaps, ending at rest: 785 ms of sleeps before the unset call.
                             caricaImmagineClickErrato();
                             segnalaClickErrato();
                             Thread.sleep(250);
                             caricaImmagineAttiva();
                             Thread.sleep(125);
                             caricaImmagineRiposo();
                             Thread.sleep(80);
                             caricaImmagineAttiva();
                             Thread.sleep(125);
                             caricaImmagineRiposo();
                             Thread.sleep(80);
                             caricaImmagineAttiva();
                             Thread.sleep(125);
                             caricaImmagineRiposo();
                             DispacciaErrori.unsetInSegnDiscoGiustColErr();
                           } else {
                             if (cliccataCorrettamente == 5) {
                               DispacciaErrori.setInSegnalazione();
                               caricaImmagineAttiva();
                               Thread.sleep(300);
                               caricaImmagineClickErrato();
                               Thread.sleep(220);
                               caricaImmagineRiposo();
                               DispacciaErrori.unsetInSegnalazione();
                             } else{
                                 // Every other code, including 2 from comeFossecliccata, repeats
                                 // the code 1 sequence.
                                 DispacciaErrori.setInSegnalazioneCorretta();
                                 caricaImmagineClickCorretto();
                                 segnalaClickCorretto();
                                 cliccata=true;
                                 Thread.sleep(180);
                                 caricaImmagineRiposo();
                                 DispacciaErrori.unsetInSegnalazioneCorretta();
                                 }
                           }
                         }
                    }
                 }
            }
        } catch (Exception e){
              
        }
      }
    }

  /**
   * A plain flag kept for callers; nothing in this class reads it.
   */
  public void setSpentoPerClickErratoSuAltroDisco(boolean b) {
    spentoPerClickErratoSuAltroDisco = b;  
  }
  
  public boolean getSpentoPerClickErratoSuAltroDisco() {
    return spentoPerClickErratoSuAltroDisco;  
  }

}   //chiudo class ImgViewDisco
