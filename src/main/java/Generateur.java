/**
 * Calcule chaque génération de cellules
 */
public final class Generateur extends Thread {
   //Tableau de la generation courante et celle à tracer
   private boolean[][] tab1;
   /**
    * tab1 is only read and tab2 is only written during a step; the two are swapped afterwards
    * instead of copied.
    */
   private boolean[][] tab2;
   //Quadrillage sur lequel affcher la generation à tracer
   private CanvasJeu jeu;
   private boolean suspendRequest;
   /**
    * Monitor used only for suspend and resume; wait and notify must be called while it is held.
    */
   private Object dummy = new Object();

   /**
    * Constructeur du générateur.
    * @param tab1 tableau de la génération courante
    * @param tab2 tableau de la génération suivante
    * @param jeu canevas d'affichage
    */
   public Generateur(boolean[][] tab1, boolean[][] tab2, CanvasJeu jeu) {
      this.tab1=tab1;
      this.tab2=tab2;
      this.jeu =jeu;
   }

   /**
    * Calcule le nombre de cellules voisines au tour (x,y).
    * @param x abscisse
    * @param y ordonnée
    * @return nombre de cellules voisines de (x,y)
    */
   private int nbVoisins(int x, int y) {
      // Cells outside the grid count as dead and the edges do not wrap, so the result is 0 to 8,
      // and only 3 or 5 neighbours exist at corners and borders.
      int nb=0;
      if(y>0)                     {if(tab1[x][y-1])  nb++;} //haut
      if(y<JdVie.TAILLE-1)        {if(tab1[x][y+1])  nb++;} //bas
      if(x>0) {
         if(y>0)                  {if(tab1[x-1][y-1])nb++;} //diag_g_haut
                                  {if(tab1[x-1][y])  nb++;} //gauche
         if(y<JdVie.TAILLE-1)     {if(tab1[x-1][y+1])nb++;} //diag_g_bas
      }
      if(x<JdVie.TAILLE-1) {
         if(y>0)                  {if(tab1[x+1][y-1])nb++;} //diag_d_haut
                                  {if(tab1[x+1][y])  nb++;} //droite
         if(y<JdVie.TAILLE-1)     {if(tab1[x+1][y+1])nb++;} //diag_d_bas
      }
      return nb;
   }

   //--- Méthode appelée en cours d'exécution ---//

   /**
    * Opère la génération suivant les règles du jeu de la vie :
    * 1. Indépentance : une cellule ne dépend pas de l'état de ses voisines de sa geéneéation
    * 2. Toute cellule comptant trois ou deux voisins survit à la prochaine génération
    * 3. Toute cellule ne comptant aucun ou un seul voisin meurt en ecas disolement
    * 4. Toute cellule comptant plus de trois voisins meurt en ecas de surpopulation
    * 5. Toute cellule morte avec exactement trois voisins devient une cellule vivante
    */
   private void generation() {
      int i,j,nb;
      for(i=0; i<JdVie.TAILLE; i++) {
         for(j=0; j<JdVie.TAILLE; j++) {
            nb=nbVoisins(i,j);
            // Fewer than 2 or more than 3 neighbours kills the cell, exactly 3 makes it live, and
            // 2 keeps its current state.
            if((nb<2)||(nb>3))
               tab2[i][j]=false;
            else if(nb==3)
               tab2[i][j]=true;
            else
               tab2[i][j]=tab1[i][j];
         }
      }
   }

   /**
    * Boucle infinie qui gère la génénaration et l'affichage de chaque tableau
    * du jeu de la vie.
    */
   public void run() {
      boolean[][] tab3;
      while(true) {
         try {
            // Blocks while paused. An interrupt during the wait or the sleep lands in the catch.
            checkSuspended();
            sleep(JdVie.vitesse);
         } catch (InterruptedException e) {
            // This is the loop's only exit.
            break;
         }
         // Computing and swapping under the canvas lock means paint and the "nouveau" reload never
         // see a half-built generation.
         synchronized(jeu) {
            generation();
            tab3 = tab2;
            tab2 = tab1;
            tab1 = tab3;
            // After the swap, tab1 holds the new generation and tab2 holds the old one, which the
            // next step overwrites.
            jeu.setTab(tab1);
         }
         jeu.repaint();
         JdVie.lblGeneration.setText("Gen n°"+(++JdVie.nbGen));
      }
   }

   /**
    * Envoie une requête de suspension d'execution au thread
    */
   public void suspendRequest() {
      // Only read at the top of the next loop pass, so a step that is already running finishes
      // first.
      suspendRequest = true;
   }

   /**
    * Envoie une requête de réexecution au thread qui avait été suspendu
    */
   public void resumeRequest() {
      suspendRequest = false;
      synchronized(dummy) {
         // Wakes the thread in checkSuspended, which then re-reads the flag.
         dummy.notify();
      }
   }

   /**
    * verifie si le thread est suspendu ou non
    */
   private void checkSuspended() throws InterruptedException {
      synchronized(dummy) {
         // A while loop, not an if, so a wakeup while the flag is still set goes back to waiting.
         while(suspendRequest)
          dummy.wait();
      }
   }
}
