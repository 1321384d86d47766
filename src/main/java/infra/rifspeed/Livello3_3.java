/*
 * Runs one timed level in which a background thread lights all six disks each round, one of them
 * as the target whose label picture appears in a separate view, while a Handler on the UI thread
 * applies those changes and scores clicks and misses. The thread and the handler share the disk
 * array, the acceso/daAccendere indices and the picture sets. Each round the thread sends a
 * "spegni" message, then an "accendi" message, and sometimes a "nonCliccato" message. "click"
 * messages come from the disks, which are built with the same handler. onCreate must run first to
 * build the views and the handler, onAvvio(true) starts a fresh round thread, and onPause or
 * livelloFinito stops it.
 */
package infra.rifspeed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * La classe gestisce sei dischetti e si hanno sei scritte diverse.
 */
public class Livello3_3 extends Livello{
    private int immagineAttivaSelezionata;
    private int immagineClickCorrettoSelezionata;
    private Vibrator vib;
    /**
     * Disks by index 0–5; the same index selects the layout cell in celle and is the value stored
     * in alDischi, acceso and daAccendere.
     */
    private ImgViewDisco[] dischi = new ImgViewDisco[6];
    private LinearLayout[] celle = new LinearLayout[6];
    private LinearLayout cellaScritta;
    private ImageView imgScritta;
    private int attesaAttuale;
    private Random random;
    private ArrayList<Integer> alDischi;
    GestisciAccensioneDischi g;
    TextView txv;
    /**
     * Indices lit in the previous round, written by the worker thread as it sends an accendi
     * message; acceso1 is always that round's target. Before the first round all are 0, so the
     * first spegni message deactivates disk 0 six times and the wait loop only checks disk 0.
     */
    private int acceso1, acceso2, acceso3, acceso4, acceso5, acceso6;
    /**
     * Indices chosen for the coming round: daAccendere1 is the target and the other five are the
     * remaining indices in ascending order.
     */
    private int daAccendere1, daAccendere2, daAccendere3, daAccendere4, daAccendere5, daAccendere6;

    //Numeri per i punteggi
    private ImageView[] numeri = new ImageView[10];
    /**
     * Layout cells found by the names cifra0..cifra9 in onCreate; an entry stays null if its
     * lookup or cast throws.
     */
    private LinearLayout[] cifreContapunti = new LinearLayout[10];

    Handler handler;
    /**
     * Counts rounds, not taps: settaAttesa increments it once per worker loop after the wait,
     * whether or not the target was hit.
     */
    private int click = 0;
    private int clickErrati;
    private int viteRimanenti = 3;
    private int incrementoPunti;
    /**
     * Row of incrementi in use; it starts at 0 and only grows.
     */
    private int cursoreIncrementi;

    //Imposto la tabella degli incrementi con i relativi attesa disco
    private int incrementi[][] = {
            {10, 2250, 450},
            {20, 2100, 750},
            {35, 2000, 950},
            {40, 1800, 1300},
            {50, 1700, 1600},
            {60, 1600, 1800},
            {70, 1500, 2000},
            {80, 1250, 2400},
            {90, 1100, 2500},
            {100, 1000, 2800},
            {110, 900, 3100},
            {120, 800, 3250},
            {130, 700, 3500},
            {138, 600, 3600},
            {145, 530, 3700},
            {175, 450, 3800},
            {999999, 400, 4000},
    };

    /**
     * Score carried in from the launching intent under "punteggio", or 0; it seeds both the score
     * manager and the first pause dialog.
     */
    private long punteggioArrivato = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livello3_3);
        alInsiemeDischettiScritte = new ArrayList<int[]>();
        alInsiemeDischettiScritte.add(new int[]{R.drawable.l1_ab, R.drawable.l1_abk, R.drawable.ab_n});
        alInsiemeDischettiScritte.add(new int[]{R.drawable.l1_ar, R.drawable.l1_ark, R.drawable.ar_n});
        alInsiemeDischettiScritte.add(new int[]{R.drawable.l1_av, R.drawable.l1_avk, R.drawable.av_n});
        alInsiemeDischettiScritte.add(new int[]{R.drawable.l1_ba, R.drawable.l1_bak, R.drawable.ba_n});
        alInsiemeDischettiScritte.add(new int[]{R.drawable.l1_br, R.drawable.l1_brk, R.drawable.br_n});
        alInsiemeDischettiScritte.add(new int[]{R.drawable.l1_bv, R.drawable.l1_bvk, R.drawable.bv_n});
        alInsiemeDischettiScritte.add(new int[]{R.drawable.l1_ra, R.drawable.l1_rak, R.drawable.ra_n});
        alInsiemeDischettiScritte.add(new int[]{R.drawable.l1_rb, R.drawable.l1_rbk, R.drawable.rb_n});
        alInsiemeDischettiScritte.add(new int[]{R.drawable.l1_rv, R.drawable.l1_rvk, R.drawable.rv_n});
        alInsiemeDischettiScritte.add(new int[]{R.drawable.l1_va, R.drawable.l1_vak, R.drawable.va_n});
        alInsiemeDischettiScritte.add(new int[]{R.drawable.l1_vr, R.drawable.l1_vrk, R.drawable.vr_n});
        alInsiemeDischettiScritte.add(new int[]{R.drawable.l1_vb, R.drawable.l1_vbk, R.drawable.vb_n});
        try {
            // Any failure here, such as missing extras, is swallowed and leaves punteggioArrivato
            // at 0.
            punteggioArrivato = this.getIntent().getExtras().getLong("punteggio");
        } catch (Exception e) {
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Date d = new Date();
        // Time-seeded; this one Random picks the target and its set on the worker thread and the
        // other five sets on the handler.
        random = new Random(d.getTime());
        handler = new HandlerAccensioneDischiEClickErrati(this);
        // The 80000 here matches the threshold controllaFinePartita uses to decide between win and
        // loss.
        gestorePunteggi = new GestorePunteggi(this,this, 80000);
        gestorePunteggi.setPunteggioTotale(punteggioArrivato);
        // With vibration off, vib stays null, so every later vib.vibrate call throws
        // NullPointerException and is absorbed by the empty catch around it.
        if (Impostazioni.getVibrazione()) {
            vib = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Rounds start from row 0, which waits 2250 ms.
        attesaAttuale = incrementi[0][1];
        cursoreIncrementi = 0;//gestione di attesa


        for (int i = 9; i >= 0; i--) {
            // Each counter digit cell is found by its built name; if the lookup or sizing throws,
            // that digit gets no image and the loop goes on with the next one.
            int id = getResources().getIdentifier("cifra" + i, "id", getPackageName());
            numeri[i] = new ImageView(this);
            try {
                cifreContapunti[i] = (LinearLayout)findViewById(id);
                numeri[i].setImageDrawable(getResources().getDrawable(R.drawable.i8s));
                numeri[i].setAdjustViewBounds(true);
                numeri[i].setMaxHeight(Dimensioni.percSchermo(this, 8.5f, 'L'));
                numeri[i].setMaxWidth(Dimensioni.percSchermo(this, 4.25f, 'L'));
                cifreContapunti[i].addView(numeri[i]);
            } catch (Exception e) {
            }

        }

        for (int i = 0; i < 6; i++) {
            dischi[i] = new ImgViewDisco(this, this, handler);
            dischi[i].setAdjustViewBounds(true);
            int dimDisco = 0;
            try {
                // If the screen-size call throws, dimDisco stays 0 and is still applied as the
                // maximum size.
                dimDisco = Dimensioni.percSchermo(this, 23, 'L');
            } catch (Exception e) {
            }
            dischi[i].setMaxHeight(dimDisco);
            dischi[i].setMaxWidth(dimDisco);
            // Rest and wrong-click images are fixed for the whole level; active and correct-click
            // images are reassigned by the handler each round.
            dischi[i].definisciImmagineRiposo(R.drawable.l1_g);
            dischi[i].definisciImmagineClickErrato(R.drawable.l1_gk);
        }
        imgScritta = new ImageView(this);
        imgScritta.setAdjustViewBounds(true);
        celle[0] = (LinearLayout) findViewById(R.id.cella2_1_11);
        celle[1] = (LinearLayout) findViewById(R.id.cella2_2_11);
        celle[2] = (LinearLayout) findViewById(R.id.cella2_3_11);
        celle[3] = (LinearLayout) findViewById(R.id.cella3_1_11);
        celle[4] = (LinearLayout) findViewById(R.id.cella3_2_11);
        celle[5] = (LinearLayout) findViewById(R.id.cella3_3_11);
        cellaScritta = (LinearLayout) findViewById(R.id.cellascritta_11);
        cellaScritta.addView(imgScritta);
        for (int i = 0; i < 6; i++) {
            celle[i].addView(dischi[i]);
        }
        // Template list 0..5, cloned by the worker thread every round so that its removals never
        // change this list.
        alDischi = new ArrayList<Integer>();
        for (int i = 0; i < 6; i++) {
            alDischi.add(i);
        }
        // Called before any round starts, so the shared error flags that the worker thread reads
        // begin from their initial state.
        DispacciaErrori.inizializza();
    }
    /**
     * Picture sets: each entry holds a disk's active image, correct-click image and label image.
     * There are 12 entries, and each round uses six distinct ones.
     */
    ArrayList<int[]> alInsiemeDischettiScritte;

    /**
     * Metodo che dà inizio all'accensione dei dischi
     */
    @Override
    public void onAvvio(boolean t) {
        // Only a true argument starts the round loop. Each call builds a new thread, because a
        // Thread whose run has returned cannot be started again.
        if (t) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
            g = new GestisciAccensioneDischi(handler);
            // The current wait is kept, so a restart resumes at the difficulty already reached
            // rather than at row 0.
            g.setAttesa(attesaAttuale);
            g.start();
            super.onAvvio(t);
        }
    }

    /**
     * Metodo che setta l'attesa corrente fra due accensioni di dischi (con relativi spegnimenti)
     */
    private void settaAttesa() {
        click++;
        // incrementi rows are {round threshold, wait ms, points per correct click}. Once click
        // reaches the current row's threshold, the cursor moves down one row. For example, on the
        // 10th round click becomes 10 ≥ 10, so cursor 1 gives 2100 ms waits and 750 points. The
        // last row's 999999 threshold keeps the cursor inside the table in practice.
        if (click >= incrementi[cursoreIncrementi][0]) {
            cursoreIncrementi++;
            attesaAttuale = incrementi[cursoreIncrementi][1];
            // The new wait takes effect at the worker's next sleep(attesa).
            g.setAttesa(attesaAttuale);
        }
    }

    /**
     * Metodo che restituisce l'incremento di punti attuale
     */
    public int getIncrementoAttuale() {
        // Read by the handler on every correct click; at cursor 0 a hit adds 450.
        return incrementi[cursoreIncrementi][2];

    }

    /**
     * Classe che gestisce l'accensione dei dischi
     */
    private class GestisciAccensioneDischi extends Thread {
        /**
         * volatile so that a ferma call from the UI thread is seen by the loop without further
         * synchronisation.
         */
        private volatile boolean run = true;
        private int attesa = 0;
        private Handler handler;

        public GestisciAccensioneDischi(Handler handler) {
            super();
            this.handler = handler;
        }

        @Override
        public void run() {
            while (run) {
                ArrayList<Integer> al = (ArrayList<Integer>) alDischi.clone();
                // Only the target's position is random: if nextInt returns 3, disk 3 is the target
                // and disks 0, 1, 2, 4 and 5 follow in that order.
                daAccendere1 = al.remove(random.nextInt(al.size()));
                daAccendere2 = al.remove(0);
                daAccendere3 = al.remove(0);
                daAccendere4 = al.remove(0);
                daAccendere5 = al.remove(0);
                daAccendere6 = al.remove(0);
                // Picture set for the target; the handler also shows that set's label image, so
                // the label always names the target.
                int indicecolore1 = random.nextInt(alInsiemeDischettiScritte.size());
                notificaSpegnimentoDisco();
                // Polls every 20 ms until the handler has deactivated all six previous disks and
                // each shows its rest image, so a new lighting never overlaps the old one on
                // screen.
                while (!((dischi[acceso1].getImmagineInVisualizzazione() == dischi[acceso1].immagineRiposo) &&
                        (dischi[acceso2].getImmagineInVisualizzazione() == dischi[acceso2].immagineRiposo) &&
                        (dischi[acceso3].getImmagineInVisualizzazione() == dischi[acceso3].immagineRiposo) &&
                        (dischi[acceso4].getImmagineInVisualizzazione() == dischi[acceso4].immagineRiposo) &&
                        (dischi[acceso5].getImmagineInVisualizzazione() == dischi[acceso5].immagineRiposo) &&
                        (dischi[acceso6].getImmagineInVisualizzazione() == dischi[acceso6].immagineRiposo))) {
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                    }
                }
                try {
                    // Short gap with every disk at rest between rounds.
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                // run is rechecked because ferma may have been called during the waits above; a
                // stopped loop sends no new lighting.
                if(run) notificaAccensioneDisco(indicecolore1);
                try {
                    // The player's time to hit the target before the round is judged.
                    Thread.sleep(attesa);
                } catch (Exception e) {
                }
                // Counts this round and may shorten the next wait.
                if(run) settaAttesa();
                if (run) {
                    // A miss is reported only if the target was not clicked and no other error for
                    // this round is already being shown, so one round costs at most one penalty.
                    if (!(getCliccatoSenzaReset()) && !DispacciaErrori.getInSegnalazione() &&
                            !DispacciaErrori.getSpentoPerClickErratoSuAltroDisco() &&
                            !DispacciaErrori.getDiscoDaNonCliccareCliccato()) {
                        // The flag is held for 200 ms so that other error reports are suppressed
                        // while the miss is signalled.
                        DispacciaErrori.setInSegnalazione();
                        notificaNonCliccato();
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                        DispacciaErrori.unsetInSegnalazione();
                    }
                }
                if (run) {
                    // Clears the per-round click and error flags before the next round turns the
                    // disks off.
                    resetCliccato();
                    DispacciaErrori.unsetDiscoDaNonCliccareCliccato();
                    DispacciaErrori.unsetSpentoPerClickErratoSuAltroDisco();
                }
            }
        }

        /**
         * This only clears the flag. The loop exits after the current sleep ends, up to attesa ms
         * later. The run checks after that sleep keep a stopped thread from counting the round,
         * reporting a miss or resetting flags.
         */
        public void ferma() {
            run = false;

        }

        public void via() {
            run = true;

        }

        public void setAttesa(int attesa) {
            this.attesa = attesa;
        }

        public int getAttesa() {
            return attesa;
        }

        private void notificaSpegnimentoDisco() {
            // Carries the six indices lit last round; the handler deactivates them and stops
            // accepting touches.
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("spegni1", acceso1);
            bundle.putInt("spegni2", acceso2);
            bundle.putInt("spegni3", acceso3);
            bundle.putInt("spegni4", acceso4);
            bundle.putInt("spegni5", acceso5);
            bundle.putInt("spegni6", acceso6);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        private void notificaAccensioneDisco(int indiceColore1) {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("accendi1", daAccendere1);
            bundle.putInt("accendi2", daAccendere2);
            bundle.putInt("accendi3", daAccendere3);
            bundle.putInt("accendi4", daAccendere4);
            bundle.putInt("accendi5", daAccendere5);
            bundle.putInt("accendi6", daAccendere6);
            bundle.putInt("ind1", indiceColore1);
            // Copied before sending, so the next wait loop, the next spegni message and the
            // nonCliccato handler all refer to the disks of this round.
            acceso1 = daAccendere1;
            acceso2 = daAccendere2;
            acceso3 = daAccendere3;
            acceso4 = daAccendere4;
            acceso5 = daAccendere5;
            acceso6 = daAccendere6;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        private void notificaNonCliccato() {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putBoolean("nonCliccato", true);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    private class HandlerAccensioneDischiEClickErrati extends Handler {
        private int accendi1, accendi2, accendi3, accendi4, accendi5, accendi6;
        private int spegni1, spegni2, spegni3, spegni4, spegni5, spegni6;
        private ArrayList<int[]> alInsiemeDischettiScritteCpy;
        private Context context;

        public HandlerAccensioneDischiEClickErrati(Context c) {
            super();
            context = c;
        }

        @Override
        public void handleMessage(Message msg) {
            //Si vieta di cliccare se il livello è terminato
            if (!(getStop())) {
                // Messages that arrive after the level has stopped are dropped.
                Bundle bundle = msg.getData();
                if (bundle.containsKey("accendi1")) {
                    // Touches are accepted only between an accendi and the next spegni.
                    settaAccettaTouch(true);

                    // Shallow copy, so removing sets below leaves the master list intact for later
                    // rounds.
                    alInsiemeDischettiScritteCpy = (ArrayList<int[]>) alInsiemeDischettiScritte.clone();
                    int ind1 = bundle.getInt("ind1");
                    accendi1 = bundle.getInt("accendi1");
                    accendi2 = bundle.getInt("accendi2");
                    accendi3 = bundle.getInt("accendi3");
                    accendi4 = bundle.getInt("accendi4");
                    accendi5 = bundle.getInt("accendi5");
                    accendi6 = bundle.getInt("accendi6");
                    // The target takes set ind1 and is activated with attiva(), while the others
                    // use attiva(false).
                    dischi[accendi1].immagineAttiva = alInsiemeDischettiScritteCpy.get(ind1)[0];
                    dischi[accendi1].immagineClickCorretto = alInsiemeDischettiScritteCpy.get(ind1)[1];
                    dischi[accendi1].attiva();
                    // remove(ind1) takes the target's set out, so none of the other five disks can
                    // show the target's picture.
                    imgScritta.setImageDrawable(context.getResources().getDrawable
                            (alInsiemeDischettiScritteCpy.remove(ind1)[2]));
                    // Each non-target disk draws from what is left and removes its pick: 11, then
                    // 10, 9, 8 and 7 sets remain, so all six disks show different sets.
                    int proxRand = random.nextInt(alInsiemeDischettiScritteCpy.size());
                    dischi[accendi2].immagineAttiva = alInsiemeDischettiScritteCpy.get(proxRand)[0];
                    dischi[accendi2].immagineClickCorretto = alInsiemeDischettiScritteCpy.remove(proxRand)[1];
                    dischi[accendi2].attiva(false);
                    proxRand = random.nextInt(alInsiemeDischettiScritteCpy.size());
                    dischi[accendi3].immagineAttiva = alInsiemeDischettiScritteCpy.get(proxRand)[0];
                    dischi[accendi3].immagineClickCorretto = alInsiemeDischettiScritteCpy.remove(proxRand)[1];
                    dischi[accendi3].attiva(false);
                    proxRand = random.nextInt(alInsiemeDischettiScritteCpy.size());
                    dischi[accendi4].immagineAttiva = alInsiemeDischettiScritteCpy.get(proxRand)[0];
                    dischi[accendi4].immagineClickCorretto = alInsiemeDischettiScritteCpy.remove(proxRand)[1];
                    dischi[accendi4].attiva(false);
                    proxRand = random.nextInt(alInsiemeDischettiScritteCpy.size());
                    dischi[accendi5].immagineAttiva = alInsiemeDischettiScritteCpy.get(proxRand)[0];
                    dischi[accendi5].immagineClickCorretto = alInsiemeDischettiScritteCpy.remove(proxRand)[1];
                    dischi[accendi5].attiva(false);
                    proxRand = random.nextInt(alInsiemeDischettiScritteCpy.size());
                    dischi[accendi6].immagineAttiva = alInsiemeDischettiScritteCpy.get(proxRand)[0];
                    dischi[accendi6].immagineClickCorretto = alInsiemeDischettiScritteCpy.remove(proxRand)[1];
                    dischi[accendi6].attiva(false);
                } else if (bundle.containsKey("spegni1")) {
                    // Touches are refused while disks are off, until the next accendi message.
                    settaAccettaTouch(false);
                    spegni1 = bundle.getInt("spegni1");
                    spegni2 = bundle.getInt("spegni2");
                    spegni3 = bundle.getInt("spegni3");
                    spegni4 = bundle.getInt("spegni4");
                    spegni5 = bundle.getInt("spegni5");
                    spegni6 = bundle.getInt("spegni6");
                    dischi[spegni1].disattiva();
                    dischi[spegni2].disattiva();
                    dischi[spegni3].disattiva();
                    dischi[spegni4].disattiva();
                    dischi[spegni5].disattiva();
                    dischi[spegni6].disattiva();
                } else if (bundle.containsKey("click")) {
                    // true means a correct hit, which adds getIncrementoAttuale(). false takes
                    // points off through decrementaPunteggi and may end the level.
                    if (bundle.getBoolean("click")) {
                        gestorePunteggi.incrementaPunteggi(getIncrementoAttuale());
                        try {
                            sound.play(sSuonoClickCorretto, volumeSuono, volumeSuono, 1, 0, 1f);
                        } catch (Exception e) {}
                        try {
                            vib.vibrate(50);
                        } catch (Exception e) {}
                    } else {
                        gestorePunteggi.decrementaPunteggi();
                        try {
                            vib.vibrate(125);
                        } catch (Exception e) {}
                        try {
                            sound.play(sSuonoClickErrato, volumeSuono, volumeSuono, 1, 0, 1f);
                        } catch (Exception e) {}
                        controllaFinePartita();
                    }
                } else if (bundle.containsKey("nonCliccato")) {
                    // Marks acceso1, the target of the round just judged.
                    dischi[acceso1].nonCliccato();
                    gestorePunteggi.decrementaPunteggi();
                    controllaFinePartita();
                    try {
                        vib.vibrate(125);
                    } catch (Exception e) {}
                    try {
                        sound.play(sSuonoNonClick, volumeSuono, volumeSuono, 1, 0, 1f);
                    } catch (Exception e) {}
                }
            }
        }

        private void controllaFinePartita() {
            // The level ends only when no shields remain; it is won if the best level score
            // reached 80000, otherwise lost.
            if (gestorePunteggi.getNumeroScudi() == 0) {
                if (gestorePunteggi.getMaxPunteggioLivelloRaggiunto() >= 80000){
                    try {
                        sound.play(sSuonoVittoria, volumeSuono, volumeSuono, 1, 0, 1f);
                    } catch (Exception e) {
                    }
                    fineLivello(true);
                }else {
                    try {
                        sound.play(sSuonoSconfitta, volumeSuono, volumeSuono, 1, 0, 1f);
                    } catch (Exception e) {
                    }
                    fineLivello(false);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // There are three paths. Leaving from the pause dialog only dismisses it. An ordinary
        // pause flags the pause and stops the round thread. An intended close stops the thread and
        // finishes the activity.
        if (homeDaLayoutPause) {
            try {
                dialogPausa.dismiss();
            } catch (Exception e) {
            }
            super.onPause();
        } else {
            if(!chiusuraVoluta) {
                DispacciaErrori.setInPausa(true);
                g.ferma();
                super.onPause();
            }else{
                g.ferma();
                this.finish();
                super.onPause();
            }

        }
    }

    @Override
    public void onResume() {
        //Se non è la prima volta che crei il layout
        if (!primaCreazione && !homeDaLayoutPause) {
            dialogPausa = new LayoutPausa();
            dialogPausa.setLivello(999);
            dialogPausa.setCancelable(false);
            dialogPausa.setPunteggio(gestorePunteggi.getPunteggioTotale());

            dialogPausa.setActivityPadre(this);
            android.support.v4.app.FragmentManager f = getSupportFragmentManager();
            dialogPausa.setShowsDialog(true);
            dialogPausa.show(f, "dialg_pausa");
        } else {
            //Prima creazione del layout
            generaDialogPausaIniziale();
        }
        super.onResume();
    }
    private LayoutPausa dialogPausa;
    private void generaDialogPausaIniziale() {
        dialogPausa = new LayoutPausa();
        dialogPausa.setLivello(10);
        dialogPausa.setPunteggio(punteggioArrivato);
        dialogPausa.setCancelable(false);
        dialogPausa.setActivityPadre(this);
        android.support.v4.app.FragmentManager f = getSupportFragmentManager();
        dialogPausa.setShowsDialog(true);
        dialogPausa.show(f, "dialg_pausa");
    }

    @Override
    protected void livelloFinito() {
        // Stops the round loop; the thread exits only after its current sleep ends.
        g.ferma();
    }

    @Override
    protected int getLivelloAttuale() {
        // Same level number as the one given to the initial pause dialog.
        return 10;
    }
}
