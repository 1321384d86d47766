package infra.rifspeed;

import java.util.GregorianCalendar;

 /**
  * Sorts higher scores first.
  */
 class Punteggio implements Comparable<Punteggio> {

		 private final  int UGUALE=0 , PRIMA =-1, DOPO=1;
		public long punteggioP;
		public String nome;
		public GregorianCalendar data;
		
		
		public String inviato;
		
		public Punteggio(String nome, long punteggio, GregorianCalendar d, String inviato){
			this.punteggioP=punteggio;
			this.nome=nome;
			this.data=d;
			this.inviato=inviato;
		}

		@Override
		public int compareTo(Punteggio p) {
			
			// With equal scores, the later-dated entry sorts after and the earlier-dated before;
			// the same date counts as equal.
			if(this.punteggioP==p.punteggioP){
				
				return (this.data.after(p.data))?DOPO:(this.data.before(p.data))?PRIMA:UGUALE; 
			}else if (this.punteggioP>p.punteggioP){
				return PRIMA;
			}else{
				return DOPO;
			}
			
		}
		
		
	}
