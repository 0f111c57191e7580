/*
 * Plain mutable holder of int words with no methods of its own: cipher steps read and write its
 * fields directly, so every step handed the same instance sees the values the previous one left
 * behind. All fields are package-private and start at zero when the object is created, and nothing
 * here clears them afterwards. Because an int has 32 bits, each word can carry one bit position
 * for up to 32 parallel lanes at once.
 */
package unnamed;

/**
 * The words that the bitsliced cipher steps read and write; each field holds one bit of many
 * parallel lanes.
 */
final class CipherState {
    /**
     * Reads and writes of these plain fields are not synchronized, so one instance shared by two
     * threads needs locking from outside.
     */
    int A, B, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, Y, Z, a, aA, aB, aC, aD;
    int aE, aF, aH, aI, aJ, aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT, aU, aV, aW, aX, aY, aZ;
    int aa, ab, ac, ad, ae, af, ag, ah, ai, aj, ak, al, am, an, ao, ap, aq, ar, as, at, au;
    int av, aw, ax, ay, az, b, bA, bB, bC, bD, bE, bG, bH, bI, bJ, bK, bL, bM, bN, bO, bP;
    int bQ, bR, bS, bT, bU, bV, bW, bX, bY, bZ, ba, bb, bc, bd, be, bf, bg, bh, bi, bj, bk;
    int bl, bm, bn, bo, bp, bq, br, bs, bu, bv, bw, bx, by, bz, c, cA, cB, cC, cD, cE, cF;
    int cG, ca, cb, cc, cd, ce, cf, cg, ch, ci, cj, ck, cl, cm, cn, co, cp, cq, cr, cs, ct;
    /**
     * The slice-numbered fields begin here; their numbering skips some values, so no index maps a
     * number to a field and each is reached only by its name.
     */
    int cu, cv, cw, cx, cy, cz, d, e, g, h, i, j, k, l, m, n, o, p, q, r, s, slice0, slice1;
    int slice2, slice3, slice4, slice5, slice6, slice7, slice8, slice9, slice10;
    int slice11, slice12, slice13, slice14, slice15, slice16, slice17, slice18;
    int slice19, slice20, slice22, slice23, slice25, slice26, slice27, slice28;
    int slice29, slice30, slice31, slice32, slice33, slice34, slice35, slice36;
    int slice37, slice38, slice39, slice40, slice41, slice43, slice45, slice46;
    int slice47, slice48, slice49, slice50, slice51, slice52, slice53, slice54;
    int slice55, slice56, slice57, slice58, slice59, slice60, slice61, slice62;
    int slice63, slice64, slice65, slice66, slice67, slice68, slice69, slice70;
    int slice71, slice72, slice73, slice74, slice75, slice76, slice77, slice78;
    int slice79, slice80, slice81, slice82, slice85, slice86, slice87, slice88;
    int slice89, slice91, slice92, slice93, slice94, slice95, slice96, slice97;
    int slice98, slice99, slice100, slice101, slice102, slice103, slice104;
    int slice105, slice106, slice107, slice108, slice110, slice111, slice112;
    int slice113, slice114, slice115, slice116, slice118, slice119, slice120;
    int slice121, slice122, slice123, slice124, slice125, slice126, slice127;
    int slice128, slice129, slice130, slice131, slice132, slice133, slice134;
    int slice135, slice136, slice137, slice138, slice139, slice140, slice141;
    int slice142, slice143, slice144, slice145, slice146, slice147, slice149;
    int slice150, slice151, slice152, slice153, slice154, slice155, slice157;
    int slice158, slice159, slice160, slice161, slice162, slice163, slice164;
    /**
     * The w-numbered fields likewise skip some numbers; like every field here they are ints, so
     * arithmetic on them wraps at 32 bits while bitwise operations keep each bit position
     * separate.
     */
    int t, v, w, w0, w1, w2, w3, w4, w5, w6, w7, w8, w9, w10, w11, w13, w14, w15, w16, w17;
    int w18, w19, w20, w21, w22, w23, w24, w25, w26, w27, w28, w29, w31, w32, w33, w34;
    int w35, w36, w37, w38, w39, w40, w41, w42, w44, w45, w47, w48, w49, w50, w52, w53;
    int w54, w56, w57, w58, w59, w60, w61, w62, w63, w64, w65, w66, w67, w68, w69, w70;
    int w71, w72, w73, w74, w75, w76, w77, w78, w79, w80, w81, w82, w84, w85, w86, w87;
    int w88, w89, w91, w92, w93, w94, w95, w96, w97, w98, w99, w100, w101, w102, w103;
    int w104, w105, w106, w107, w108, w110, w111, w112, w113, w114, w115, w116;
    int w117, w118, w119, w120, w121, w122, w123, w124, w125, w126, w127, w128;
    int w129, w130, w131, w132, w133, w134, w135, w136, w137, w138, w139, w140;
    int w141, w142, w143, w144, w145, w146, w147, w149, w150, w151, w152, w153;
    int w154, w155, w157, w158, w159, w160, w161, w162, w163, w164, x, y, z;}
