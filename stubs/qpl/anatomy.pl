% Stand-in for the rule base of the Prolog reasoning server: gender, body region and vertical
% direction of the FMA anatomy concepts that the image data uses. Made up for this project
% (typical adult anatomy), not taken from any published rule base.
%
% Concepts are atoms 'fma:<FMA OWL name>', as QPLFactory.getURITerm writes a URI of the
% namespace http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#
% once the callers have registered the prefix fma.
%
% Goals asked by the Java side:
%   has_gender(+Concept, -Gender)      Gender is male or female; no answer for organs of both
%   body_region(+Concept, -Region)     Region is head, neck, thorax, abdomen or pelvis
%   direction(+A, +B, -Direction)      Direction is above or below: where A lies as seen from B

% organ(Concept, Regions, Level): the body regions the organ lies in and the typical height of
% its centre, in cm below the vertex of an adult.
organ('fma:Brain',                   [head],            9).
organ('fma:Left_eyeball',            [head],           11).
organ('fma:Right_eyeball',           [head],           11).
organ('fma:Pituitary_gland',         [head],           10).
organ('fma:Larynx',                  [neck],           22).
organ('fma:Thyroid_gland',           [neck],           24).
organ('fma:Trachea',                 [neck, thorax],   30).
organ('fma:Thymus',                  [thorax],         33).
organ('fma:Esophagus',               [neck, thorax],   38).
organ('fma:Sternum',                 [thorax],         40).
organ('fma:Left_lung',               [thorax],         40).
organ('fma:Right_lung',              [thorax],         40).
organ('fma:Heart',                   [thorax],         44).
organ('fma:Aorta',                   [thorax, abdomen], 48).
organ('fma:Liver',                   [abdomen],        55).
organ('fma:Spleen',                  [abdomen],        55).
organ('fma:Stomach',                 [abdomen],        56).
organ('fma:Left_suprarenal_gland',   [abdomen],        56).
organ('fma:Right_suprarenal_gland',  [abdomen],        57).
organ('fma:Gallbladder',             [abdomen],        60).
organ('fma:Pancreas',                [abdomen],        60).
organ('fma:Left_kidney',             [abdomen],        62).
organ('fma:Right_kidney',            [abdomen],        64).
organ('fma:Left_ovary',              [pelvis],         80).
organ('fma:Right_ovary',             [pelvis],         80).
organ('fma:Uterus',                  [pelvis],         82).
organ('fma:Rectum',                  [pelvis],         84).
organ('fma:Urinary_bladder',         [pelvis],         85).
organ('fma:Seminal_vesicle',         [pelvis],         86).
organ('fma:Vagina',                  [pelvis],         89).
organ('fma:Prostate',                [pelvis],         90).
organ('fma:Penis',                   [pelvis],         96).
organ('fma:Left_testis',             [pelvis],         98).
organ('fma:Right_testis',            [pelvis],         98).

% same_as(Name, Concept): other spellings met in the data.
same_as('fma:Urinary_Bladder', 'fma:Urinary_bladder').

% part_of(Part, Whole): a paired organ's side belongs to the organ.
part_of('fma:Left_ovary',  'fma:Ovary').
part_of('fma:Right_ovary', 'fma:Ovary').
part_of('fma:Left_testis',  'fma:Testis').
part_of('fma:Right_testis', 'fma:Testis').

% sex_organ(Concept, Gender): organs found in one gender only.
sex_organ('fma:Ovary',           female).
sex_organ('fma:Uterus',          female).
sex_organ('fma:Vagina',          female).
sex_organ('fma:Testis',          male).
sex_organ('fma:Prostate',        male).
sex_organ('fma:Seminal_vesicle', male).
sex_organ('fma:Penis',           male).

% concept(Name, Concept): the concept a name stands for (every concept when Name is unbound).
concept(Name, Concept) :- nonvar(Name), same_as(Name, Concept).
concept(Name, Name) :- nonvar(Name), \+ same_as(Name, _).
concept(Name, Name) :- var(Name).

% A concept has the gender of its own sex organ entry or of the organ it is part of.
has_gender(Name, Gender) :- concept(Name, C), gender_of(C, Gender).
gender_of(C, Gender) :- sex_organ(C, Gender).
gender_of(C, Gender) :- part_of(C, Whole), gender_of(Whole, Gender).

body_region(Name, Region) :- concept(Name, C), organ(C, Regions, _), in_list(Region, Regions).

% Directions follow the heights of the organ centres; centres less than
% min_height_difference cm apart have no direction.
min_height_difference(3).

direction(A, B, above) :- higher(A, B).
direction(A, B, below) :- higher(B, A).

higher(A, B) :-
	concept(A, CA), concept(B, CB),
	organ(CA, _, LA), organ(CB, _, LB),
	min_height_difference(D),
	Diff is LB - LA,
	Diff >= D.

in_list(X, [X|_]).
in_list(X, [_|T]) :- in_list(X, T).
